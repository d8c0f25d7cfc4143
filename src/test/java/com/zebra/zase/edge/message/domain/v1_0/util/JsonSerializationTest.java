/*
 * Checks the JSON form of every wire message against JsonSerialization. One instance of each
 * CloudCommand and each EdgeMessage subtype is serialized, read back through its base type, and
 * must come back as the same class and write the same JSON again. Further tests read commands
 * written in the cloud's wrapper form, reject an unknown command name, require two reads of the
 * same JSON to be equal, and check that the statuses travel as numeric codes, with unmapped codes
 * rejected.
 */
package com.zebra.zase.edge.message.domain.v1_0.util;

import com.zebra.zase.edge.message.domain.v1_0.DiscoveredSource;
import com.zebra.zase.edge.message.domain.v1_0.ExecutionStatus;
import com.zebra.zase.edge.message.domain.v1_0.HeartbeatStatus;
import com.zebra.zase.edge.message.domain.v1_0.Profile;
import com.zebra.zase.edge.message.domain.v1_0.SourceStatus;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.CloudCommand;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.print.ExecuteZpl;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.profile.ApplyProfile;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.profile.GetProfile;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.GetAllSources;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.SourceAdd;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.SourceRegistrationChange;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.action.Actuate;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.action.SystemUpdate;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.action.UpdateEdgebox;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.management.GetDeviceData;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.CompositeEdgeMessage;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.EdgeMessage;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.event.DiscoveryNotification;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.ActuateResult;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.CommandExecutionStatus;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.ExecuteZplResult;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.GetAllSourcesResult;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.ProfileApplyResult;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.ProfileQueryResult;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.timed.DeviceData;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.timed.Heartbeat;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Every wire message is read back, through its base type, from the JSON it writes.
 */
public class JsonSerializationTest {
    /**
     * A single map, keyed "100", serves as profile settings, actuate arguments and source status,
     * so every map-valued field takes part in the round trip.
     */
    private static final Map<String, String> SETTINGS = Collections.singletonMap("100", "127.0.0.5");
    private static final List<DiscoveredSource> FOUND = Collections.singletonList(new DiscoveredSource("sc-9", "127.0.0.1", "9100", "Scanner", "Maker"));

    @Test
    public void everyCloudCommandReadsBackFromItsJson() throws IOException {
        // One instance of each command type; SourceRegistrationChange is built with its
        // no-argument constructor, so a command with every field empty must round-trip too.
        List<CloudCommand> commands = Arrays.asList(
                new GetAllSources("s", "1", 5L, 30L),
                new SourceAdd("s", "2", 5L, "127.0.0.1", 9100),
                new GetProfile("s", "3", 5L, Collections.singletonList("100")),
                new ApplyProfile("s", "4", 5L, new Profile(SETTINGS, 2)),
                new UpdateEdgebox("s", "5", 5L, "uri", "bucket", "key", "secret"),
                new SystemUpdate("s", "6", 5L, "uri", "bucket", "key", "secret", 1, 2L, 3, 4L),
                new Actuate("s", "7", 5L, "reboot", SETTINGS),
                new GetDeviceData("s", "8", 5L, new HashSet<>(Arrays.asList(6, 20))),
                new ExecuteZpl("s", "9", 5L, "^XA^XZ", "ok", 100),
                new SourceRegistrationChange());
        for (CloudCommand command : commands) {
            assertReadsBack(command, CloudCommand.class);
        }
    }

    @Test
    public void everyEdgeMessageReadsBackFromItsJson() throws IOException {
        // CompositeEdgeMessage is likewise built empty, next to messages whose fields are all set.
        List<EdgeMessage> messages = Arrays.asList(
                new ProfileApplyResult(5L, "s", "1", new Profile(SETTINGS, 1), Collections.singletonList("7")),
                new ProfileQueryResult(5L, "s", "2", new Profile(SETTINGS, 1)),
                new DeviceData(5L, "s", Collections.singletonMap("s", new SourceStatus(SETTINGS, "3", Collections.singleton("7")))),
                new Heartbeat(5L, "s", Collections.singletonMap("s", HeartbeatStatus.OFFLINE)),
                new DiscoveryNotification(5L, "s", FOUND),
                new GetAllSourcesResult(5L, "s", "4", FOUND),
                new CommandExecutionStatus(5L, "s", "5", "done", ExecutionStatus.DEVICE_EXECUTION_FAILED),
                new ExecuteZplResult(5L, "s", "6", "^XA^XZ", "ok", true),
                new CompositeEdgeMessage(),
                new ActuateResult(5L, "s", "7", SETTINGS));
        for (EdgeMessage message : messages) {
            assertReadsBack(message, EdgeMessage.class);
        }
    }

    /**
     * Comparing the two serializations instead of the objects means no message type needs its own
     * equals, while a field that is dropped or changed on reading still shows up as different
     * JSON.
     */
    private static <T> void assertReadsBack(T message, Class<T> base) throws IOException {
        String json = JsonSerialization.serialize(message);
        T read = JsonSerialization.deserialize(json, base);
        // The class check catches a read that lands on the wrong subtype but happens to write
        // similar JSON.
        assertEquals(message.getClass(), read.getClass());
        assertEquals(json, JsonSerialization.serialize(read));
    }

    @Test
    public void commandsAreReadFromTheCloudsWrapperForm() throws IOException {
        // In the wrapper form a single key names the command, and its object holds sid, tid, t and
        // the fields for that command; dks [6,20] must arrive as the set {6, 20}.
        GetDeviceData read = (GetDeviceData) JsonSerialization.deserialize("{\"getDeviceData\":{\"sid\":\"u\",\"tid\":\"7\",\"t\":0,\"dks\":[6,20]}}", CloudCommand.class);
        assertEquals("7", read.getTransactionId());
        assertEquals(new HashSet<>(Arrays.asList(6, 20)), read.getDataKeys());

        // Argument values stay strings: "{}" is read as text, not as a nested object.
        Actuate actuate = (Actuate) JsonSerialization.deserialize("{\"actuate\":{\"sid\":\"u\",\"tid\":\"8\",\"t\":0,\"cmd\":\"reboot\",\"arg\":{\"5\":\"{}\"}}}", CloudCommand.class);
        assertEquals("{}", actuate.getArguments().get("5"));
        // The profile's settings are read from the pfl.set object and looked up by key through
        // getSettingValue.
        ApplyProfile apply = (ApplyProfile) JsonSerialization.deserialize("{\"applyProfile\":{\"sid\":\"u\",\"tid\":\"9\",\"t\":0,\"pfl\":{\"set\":{\"100\":\"x\"}}}}", CloudCommand.class);
        assertEquals("x", apply.getProfile().getSettingValue("100"));
        try {
            // An unknown wrapper key has to fail with an IOException whose message names the key,
            // not come back as null or as some default command.
            JsonSerialization.deserialize("{\"unknownCommand\":{}}", CloudCommand.class);
            fail("an unknown type was read");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("unknownCommand"));
        }
    }

    @Test
    public void commandsReadFromTheSameJsonAreEqual() throws IOException {
        String json = "{\"updateEdgebox\":{\"sid\":\"u\",\"tid\":\"5\",\"t\":0,\"uri\":\"uri\"}}";
        // Two separate reads have to compare equal, so this relies on the commands' equals
        // comparing field values, and fields missing from the JSON must read the same way each
        // time.
        assertEquals(JsonSerialization.deserialize(json, CloudCommand.class), JsonSerialization.deserialize(json, CloudCommand.class));
    }

    @Test
    public void statusesGoOutAsTheirCodes() throws IOException {
        // DEVICE_STARTED is written as the number 1 under sts, not as its name.
        assertTrue(JsonSerialization.serialize(new CommandExecutionStatus(5L, "s", "1", "", ExecutionStatus.DEVICE_STARTED)).contains("\"sts\":1"));
        assertEquals(ExecutionStatus.DEVICE_COMPLETED_SUCCESSFULLY, ExecutionStatus.fromTypeCode(2));
        assertEquals(ExecutionStatus.DEVICE_EXECUTION_FAILED, ExecutionStatus.fromTypeCode(4));
        assertEquals(HeartbeatStatus.ONLINE, HeartbeatStatus.fromTypeCode(1));
        // Only 104 and 9 are tried here; 2 and 4 map just above, so these must throw
        // IllegalArgumentException and not return a fallback status.
        for (int unknown : new int[] {104, 9}) {
            try {
                ExecutionStatus.fromTypeCode(unknown);
                fail("status " + unknown + " was read");
            } catch (IllegalArgumentException expected) {
                // no such status
            }
        }
        try {
            // Heartbeat code 3 has no status, while 1 maps to ONLINE.
            HeartbeatStatus.fromTypeCode(3);
            fail("heartbeat status 3 was read");
        } catch (IllegalArgumentException expected) {
            // no such status
        }
    }
}
