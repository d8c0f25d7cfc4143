/*
 * Checks three helpers without a running client: SourceUUID derivation, exact lookups in
 * DeviceCommand and DeviceStateAttribute, and the name, daemon and priority settings of
 * FlexibleThreadFactory.
 */
package com.calvomex;

import com.calvomex.device.command.DeviceCommand;
import com.calvomex.device.settings.DeviceStateAttribute;
import com.zebra.zase.edge.message.domain.SourceUUID;
import com.zebra.zase.edge.message.domain.v1_0.DiscoveredSource;
import com.zebra.zase.edge.util.concurrent.thread.factory.FlexibleThreadFactory;

import java.util.concurrent.ThreadFactory;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The helpers that callers use beside the client.
 */
public class HelpersTest {
    @Test
    public void sourceUuidIsTheHashOfTypeAndUpperCasedSerial() {
        String uuid = SourceUUID.getUuidFromSource("Printer", "ab12");
        // The result is 40 lowercase hexadecimal characters.
        assertTrue(uuid.matches("[0-9a-f]{40}"));
        // The case of the serial does not matter, since "ab12" and "AB12" give the same UUID. The
        // case of the type does matter.
        assertEquals(uuid, SourceUUID.getUuidFromSource("Printer", "AB12"));
        assertNotEquals(uuid, SourceUUID.getUuidFromSource("printer", "ab12"));
        // The DiscoveredSource form gives the same result as the type-and-serial form, so IP
        // address, port and manufacturer do not affect the UUID.
        assertEquals(uuid, SourceUUID.getUuidFromSource(new DiscoveredSource("ab12", "127.0.0.1", "9100", "Printer", "Maker")));
    }

    @Test
    public void commandsAndKeysAreLookedUpExactly() {
        assertEquals(Integer.valueOf(0), DeviceCommand.getResourceFromCommand("generic"));
        assertEquals(Integer.valueOf(1), DeviceCommand.getResourceFromCommand("genericProfile"));
        // The lookup is case-sensitive, and null yields null rather than an exception.
        assertNull(DeviceCommand.getResourceFromCommand("Generic"));
        assertNull(DeviceCommand.getResourceFromCommand(null));
        // Keys 6 and 103 are valid and 7 is not, so the valid keys do not form one contiguous
        // range.
        assertTrue(DeviceStateAttribute.isValidKey(6));
        assertTrue(DeviceStateAttribute.isValidKey(103));
        assertFalse(DeviceStateAttribute.isValidKey(7));
    }

    @Test
    public void threadFactoryBuildsThreadsAsSet() {
        FlexibleThreadFactory.FlexibleThreadFactoryBuilder builder = new FlexibleThreadFactory.FlexibleThreadFactoryBuilder()
                .setThreadPrefix("worker").setDaemon().setPriority(3);
        ThreadFactory factory = builder.buildThreadFactory();
        Thread first = factory.newThread(() -> { });
        // Numbering starts at 1 and is joined to the prefix with '-'.
        assertEquals("worker-1", first.getName());
        assertTrue(first.isDaemon());
        assertEquals(3, first.getPriority());
        // A second factory from the same builder continues the count at 2 instead of restarting
        // it.
        assertEquals("worker-2", builder.buildThreadFactory().newThread(() -> { }).getName());

        Thread plain = new FlexibleThreadFactory.FlexibleThreadFactoryBuilder().buildThreadFactory().newThread(() -> { });
        assertFalse(plain.isDaemon());
        // With no prefix set, the thread keeps the JVM's default name, "Thread-" followed by a
        // number.
        assertTrue(plain.getName().startsWith("Thread-"));
        try {
            // The try covers setPriority, buildThreadFactory and newThread together, so the test
            // does not pin down which of them refuses 11.
            new FlexibleThreadFactory.FlexibleThreadFactoryBuilder().setPriority(11).buildThreadFactory().newThread(() -> { });
            fail("priority 11 was taken");
        } catch (IllegalArgumentException expected) {
            // outside 1..10
        }
    }
}
