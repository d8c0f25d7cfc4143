/*
 * Drives one client through Client.start against a shared StandInCloudServer and checks both
 * sides: the lines the cloud prints and sends, and what RecordingDevice and RecordingCallback
 * record. Tests wait on those queues with CloudFixture.expect, which consumes lines in order and
 * fails after WAIT_SECONDS if the expected one never comes. Commands go in through cloud.send as
 * JSON built by command(), and the replies come back through next() and assertStatus(). The client
 * is shared and static, so the After method has to stop it and reset the cloud between tests.
 */
package com.calvomex.client;

import com.calvomex.client.CloudFixture.RecordingCallback;
import com.calvomex.client.CloudFixture.RecordingDevice;
import com.calvomex.cloud.StandInCloudServer;
import com.calvomex.device.Device;
import com.calvomex.device.DeviceIdentifier;
import com.calvomex.device.NotificationDeliveryCallback;
import com.calvomex.device.Reporter;
import com.zebra.zase.edge.message.domain.SourceUUID;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.calvomex.client.CloudFixture.WAIT_SECONDS;
import static com.calvomex.client.CloudFixture.expect;
import static com.calvomex.client.CloudFixture.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Registration, commands, reports and stop through Client.start, as a device program uses it, against the stand-in cloud over TCP.
 */
public class ClientTest {
    private static final String TYPE = "TestPrinter";
    private static final String SERIAL = "sn-1";
    /**
     * This UUID appears in the cloud's "registered" and "observing" lines and is the sid of every
     * command sent to the device.
     */
    private static final String UUID = SourceUUID.getUuidFromSource(TYPE, SERIAL);
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * The cloud is started once per class on port 0, so the system picks a free port, which
     * getPort returns. It gets null where tlsCloud passes a server context.
     */
    private static StandInCloudServer cloud;
    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh device with
     * empty queues and state.
     */
    private final RecordingDevice device = new RecordingDevice();

    @BeforeClass
    public static void startCloud() throws Exception {
        cloud = new StandInCloudServer(0, null, false);
        cloud.start();
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    /**
     * A client left running would make the next test's start fail with CLIENT_ALREADY_CONNECTED.
     * Turning observation back on undoes failedDeliveryReconnects, and clearing the output drops
     * old lines that a later expect could otherwise match.
     */
    @After
    public void stopClient() {
        Client.stop();
        cloud.setObserveDevices(true);
        cloud.getOutput().clear();
    }

    /**
     * Returns only after registration, the device's connected callback and the cloud's observing
     * line, so the reports a test sends afterwards have a listener.
     */
    private Reporter connect() throws Exception {
        Reporter reporter = connectUnobserved();
        expect(cloud.getOutput(), "observing " + UUID);
        return reporter;
    }

    /**
     * Stops short of the observing line, for tests where the cloud has been told not to observe.
     */
    private Reporter connectUnobserved() throws Exception {
        Client.start(settings(cloud.getPort(), false), device, TYPE, SERIAL);
        expect(cloud.getOutput(), "registered " + UUID);
        return device.awaitReporter();
    }

    @Test
    public void startRegistersAndStopUnregisters() throws Exception {
        connect();
        // A second start while connected is refused, even with a different device.
        assertClientError(ClientErrorCode.CLIENT_ALREADY_CONNECTED, () -> Client.start(settings(cloud.getPort(), false), new RecordingDevice(), TYPE, SERIAL));

        Client.stop();
        // After stop, the device hears disconnected and the cloud prints the unregister line.
        assertEquals("disconnected", device.calls.poll(WAIT_SECONDS, TimeUnit.SECONDS));
        expect(cloud.getOutput(), "unregistered " + UUID);
        Client.stop();
        // A second stop produces no further device call within 500 ms.
        assertNull(device.calls.poll(500, TimeUnit.MILLISECONDS));

        // Connecting again works, so stop released the shared client.
        connect();
    }

    @Test
    public void stopEndsAStartThatCannotRegister() throws Exception {
        // This socket accepts a connection and closes it, so the client reaches a server but
        // cannot register.
        try (ServerSocket silentCloud = new ServerSocket(0)) {
            Properties settings = settings(silentCloud.getLocalPort(), false);
            // This lowers the 10000 set by settings(), so start gives up sooner on the silent
            // server.
            settings.setProperty("client.timeout", "500");
            Thread start = new Thread(() -> {
                try {
                    Client.start(settings, device, TYPE, SERIAL);
                } catch (ClientException e) {
                    // Runnable cannot throw the checked ClientException, so it is wrapped; that
                    // ends the thread and does not fail the test.
                    throw new IllegalStateException(e);
                }
            });
            Thread stop = new Thread(Client::stop);
            // Daemon threads cannot hold the test JVM open if start or stop stays stuck.
            start.setDaemon(true);
            stop.setDaemon(true);
            // This bounds accept, so the test cannot hang if start never connects.
            silentCloud.setSoTimeout((int) TimeUnit.SECONDS.toMillis(WAIT_SECONDS));
            start.start();
            // stop is launched only after start has connected and been dropped, so it meets a
            // start that is already in progress.
            silentCloud.accept().close();
            stop.start();
            stop.join(TimeUnit.SECONDS.toMillis(WAIT_SECONDS));
            start.join(TimeUnit.SECONDS.toMillis(WAIT_SECONDS));
            // Both joins are bounded, and both threads must have ended by then.
            assertFalse("stop still waits", stop.isAlive());
            assertFalse("start still waits", start.isAlive());
        }
    }

    @Test
    public void startRefusesMissingArguments() {
        // Each of a null type, a null serial and a null device is refused with
        // CLIENT_MISCONFIGURED.
        assertMisconfigured(device, null, SERIAL);
        assertMisconfigured(device, TYPE, null);
        assertMisconfigured(null, TYPE, SERIAL);
        // None of the refused starts reached the device, not even with a connected call.
        assertTrue(device.calls.isEmpty());
    }

    private static void assertMisconfigured(Device device, String type, String serial) {
        assertClientError(ClientErrorCode.CLIENT_MISCONFIGURED, () -> Client.start(settings(cloud.getPort(), false), device, type, serial));
    }

    @Test
    public void reportsReachTheCloud() throws Exception {
        Reporter reporter = connect();
        RecordingCallback callback = new RecordingCallback();

        // The same RecordingCallback is reused, so each assertDelivered consumes the begin and
        // success of one report.
        DeviceIdentifier scanner = reporter.discover("127.0.0.1", 9100, "sc-9", "Scanner", "Maker", callback);
        assertDelivered(callback);
        JsonNode discovery = next("discoveryNotification");
        // The discovery message's sid is the UUID of the new source, Scanner with sc-9, not the
        // client's own UUID, and fnd lists that source.
        assertEquals(SourceUUID.getUuidFromSource("Scanner", "sc-9"), discovery.get("sid").getTextValue());
        assertEquals("sc-9", discovery.get("fnd").get(0).get("sn").getTextValue());

        // With no transaction id given, the report carries tid "0". Resources sit under sts, keyed
        // by the source UUID, with integer key 6 written as the string "6".
        reporter.notify(scanner, Collections.singletonMap(6, "2.0"), callback);
        assertDelivered(callback);
        JsonNode status = next("deviceInfo").get("sts").get(SourceUUID.getUuidFromSource("Scanner", "sc-9"));
        assertEquals("2.0", status.get("sts").get("6").getTextValue());
        assertEquals("0", status.get("tid").getTextValue());

        reporter.heartbeat(scanner, callback);
        assertDelivered(callback);
        // The heartbeat puts 1 under the source's UUID.
        assertEquals(1, next("heartbeat").get("sts").get(SourceUUID.getUuidFromSource("Scanner", "sc-9")).getIntValue());

        Map<Integer, String> data = Collections.singletonMap(6, "2.0");
        // A null IP address surfaces as MESSAGE_UNSERIALIZABLE.
        assertClientError(ClientErrorCode.MESSAGE_UNSERIALIZABLE, () -> reporter.discover(null, 9100, "sc-9", "Scanner", "Maker"));
        // An identifier the client did not create is rejected with UNKNOWN_DEVICE_IDENTIFIER.
        assertClientError(ClientErrorCode.UNKNOWN_DEVICE_IDENTIFIER, () -> reporter.notify(new DeviceIdentifier() { }, data));
        // The cast picks the callback overload; a bare null would be ambiguous with the String
        // transactionId form. A null callback is CLIENT_MISCONFIGURED.
        assertClientError(ClientErrorCode.CLIENT_MISCONFIGURED, () -> reporter.notify(scanner, data, (NotificationDeliveryCallback) null));
    }

    @Test
    public void getDeviceDataReadsAndReports() throws Exception {
        connect();
        device.state.put(6, "1.0");
        device.state.put(20, "Maker");
        // Key 29 is held but not requested, so it has to stay out of the report.
        device.state.put(29, "M-1");

        // This sends {"getDeviceData":{"sid":UUID,"tid":"7","t":0,"dks":[6,20]}}, and the client
        // reads exactly keys 6 and 20 from the device.
        cloud.send(command("getDeviceData", "7", "\"dks\":[6,20]"));
        assertEquals("read [6, 20]", expect(device.calls, "read"));
        // Status 1 comes before the report and status 2 after it, both under tid 7.
        assertStatus("7", 1);
        JsonNode status = next("deviceInfo").get("sts").get(UUID);
        // A size of 2 shows that key 29 was left out.
        assertEquals(2, status.get("sts").size());
        assertEquals("1.0", status.get("sts").get("6").getTextValue());
        assertEquals("Maker", status.get("sts").get("20").getTextValue());
        assertEquals("7", status.get("tid").getTextValue());
        assertStatus("7", 2);
    }

    @Test
    public void applyProfileWritesReadsBackAndReports() throws Exception {
        connect();

        // The profile sets key 100; the client writes it to the device and then reads that key
        // back.
        cloud.send(command("applyProfile", "8", "\"pfl\":{\"set\":{\"100\":\"127.0.0.5\"},\"ver\":1,\"id\":0}"));
        assertEquals("write {100=127.0.0.5}", expect(device.calls, "write"));
        assertEquals("read [100]", expect(device.calls, "read"));
        assertStatus("8", 1);
        // profileApplyResult echoes tid 8 and the set values, and a deviceInfo with the same value
        // follows.
        JsonNode result = next("profileApplyResult");
        assertEquals("8", result.get("tid").getTextValue());
        assertEquals("127.0.0.5", result.get("pfl").get("set").get("100").getTextValue());
        assertEquals("127.0.0.5", next("deviceInfo").get("sts").get(UUID).get("sts").get("100").getTextValue());
        assertStatus("8", 2);
    }

    @Test
    public void actuateWritesOrExecutes() throws Exception {
        connect();

        // A "WRITE" command takes the same write-then-read path as applyProfile and also answers
        // with profileApplyResult.
        cloud.send(command("actuate", "9", "\"cmd\":\"WRITE\",\"arg\":{\"29\":\"M-2\"}"));
        assertEquals("write {29=M-2}", expect(device.calls, "write"));
        assertEquals("read [29]", expect(device.calls, "read"));
        assertStatus("9", 1);
        assertEquals("M-2", next("profileApplyResult").get("pfl").get("set").get("29").getTextValue());
        assertStatus("9", 2);

        // Here the numeric key 5 becomes the resource id, and its value, a JSON object held in a
        // string, becomes the argument map {delay=1}.
        cloud.send(command("actuate", "10", "\"cmd\":\"reboot\",\"arg\":{\"5\":\"{\\\"delay\\\":\\\"1\\\"}\"}"));
        assertEquals("execute 5 {delay=1}", expect(device.calls, "execute"));
        assertStatus("10", 1);
        assertStatus("10", 2);

        // Here the key "volume" leads to resource 0, with the pair itself passed as the arguments.
        cloud.send(command("actuate", "11", "\"cmd\":\"beep\",\"arg\":{\"volume\":\"3\"}"));
        assertEquals("execute 0 {volume=3}", expect(device.calls, "execute"));
        assertStatus("11", 1);
        assertStatus("11", 2);

        // Without arg the command gets status 1 and then status 4 with that message, and the
        // device is not called.
        cloud.send(command("actuate", "12", "\"cmd\":\"beep\""));
        assertStatus("12", 1);
        assertTrue(assertStatus("12", 4).startsWith("At least one Key:Arguments pair"));

        // The value {"a":1 is unclosed JSON, which gives "Invalid Arguments".
        cloud.send(command("actuate", "13", "\"cmd\":\"beep\",\"arg\":{\"x\":\"{\\\"a\\\":1\"}"));
        assertStatus("13", 1);
        assertTrue(assertStatus("13", 4).startsWith("Invalid Arguments"));
        // Neither of the two rejected actuations reached the device.
        assertNull(device.calls.poll(100, TimeUnit.MILLISECONDS));
    }

    @Test
    public void unknownOrUnreadableCommandFails() throws Exception {
        connect();

        // getProfile is read far enough that tid 14 comes back, yet it ends in status 4 with
        // "Unknown command".
        cloud.send(command("getProfile", "14", "\"pky\":[]"));
        assertStatus("14", 1);
        assertTrue(assertStatus("14", 4).startsWith("Unknown command"));

        // An unknown type name and non-JSON text each give a single status 4 with no tid, since no
        // transaction can be read from them.
        cloud.send("{\"noSuchCommand\":{}}");
        assertStatus(null, 4);
        cloud.send("not json");
        assertStatus(null, 4);
        assertTrue(device.calls.isEmpty());
    }

    @Test
    public void failedDeliveryReconnects() throws Exception {
        // With observation off, connectUnobserved is needed because no observing line will come.
        cloud.setObserveDevices(false);
        Reporter reporter = connectUnobserved();
        RecordingCallback callback = new RecordingCallback();

        // A ClientDeviceIdentifier built from the client's own UUID is accepted. Delivery fails,
        // the device gets disconnected and then connected, and the client registers again.
        reporter.notify(new ClientDeviceIdentifier(UUID), Collections.singletonMap(6, "1.0"), callback);
        assertEquals("begin", callback.events.poll(WAIT_SECONDS, TimeUnit.SECONDS));
        assertEquals("failure", callback.events.poll(WAIT_SECONDS, TimeUnit.SECONDS));
        assertEquals("disconnected", device.calls.poll(WAIT_SECONDS, TimeUnit.SECONDS));
        assertEquals("connected", device.calls.poll(WAIT_SECONDS, TimeUnit.SECONDS));
        expect(cloud.getOutput(), "registered " + UUID);
    }

    private static String command(String type, String transactionId, String fields) {
        // For example, command("getDeviceData", "7", "\"dks\":[6,20]") yields
        // {"getDeviceData":{"sid":"<UUID>","tid":"7","t":0,"dks":[6,20]}}.
        return "{\"" + type + "\":{\"sid\":\"" + UUID + "\",\"tid\":\"" + transactionId + "\",\"t\":0," + fields + "}}";
    }

    private static JsonNode next(String type) throws Exception {
        // Output lines before the matching one are consumed, and the inner object under the type
        // name is returned.
        return MAPPER.readTree(expect(cloud.getOutput(), "{\"" + type + "\"")).get(type);
    }

    /**
     * Checks the next status and returns its message.
     */
    private static String assertStatus(String transactionId, int status) throws Exception {
        JsonNode next = next("commandExecutionStatus");
        assertEquals(transactionId, next.get("tid").getTextValue());
        assertEquals(status, next.get("sts").getIntValue());
        return next.get("msg").getTextValue();
    }

    private static void assertDelivered(RecordingCallback callback) throws InterruptedException {
        assertEquals("begin", callback.events.poll(WAIT_SECONDS, TimeUnit.SECONDS));
        assertEquals("success", callback.events.poll(WAIT_SECONDS, TimeUnit.SECONDS));
    }

    /**
     * This lets lambdas throw the checked ClientException, which Runnable cannot.
     */
    interface ClientCall {
        void run() throws ClientException;
    }

    /**
     * If no exception is thrown the test fails, and any other exception type propagates and errors
     * the test.
     */
    static void assertClientError(ClientErrorCode code, ClientCall call) {
        try {
            call.run();
            fail("no ClientException");
        } catch (ClientException e) {
            assertEquals(code, e.getErrorCode());
        }
    }
}
