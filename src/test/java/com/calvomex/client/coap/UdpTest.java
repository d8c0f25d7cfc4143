/*
 * Starts the server in UDP mode and drives a CoapConnector against it directly, without the
 * Client, to check one command round trip and a clean stop. The connector registers, and the
 * server then observes the device's notification resource. A GetDeviceData for data key 6 produces
 * a device read, a started status, the device info and a completed status, in that order. Stopping
 * the connector then reports a disconnect to the device and unregisters it on the server.
 */
package com.calvomex.client.coap;

import com.calvomex.client.CloudFixture.RecordingDevice;
import com.calvomex.cloud.StandInCloudServer;
import com.zebra.zase.edge.message.domain.SourceUUID;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Test;

import static com.calvomex.client.CloudFixture.expect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A CoapConnector with useTcp=false against the stand-in's UDP mode on 127.0.0.2.
 */
public class UdpTest {
    @Test
    public void connectorRegistersTakesACommandAndUnregistersOverUdp() throws Exception {
        int port;
        // The server's UDP mode does not take 0 for a free port, so a free port is found by
        // binding and closing a throwaway socket on the same address and reusing its number.
        try (DatagramSocket probe = new DatagramSocket(new InetSocketAddress(StandInCloudServer.UDP_ADDRESS, 0))) {
            port = probe.getLocalPort();
        }
        StandInCloudServer cloud = new StandInCloudServer(port, null, true);
        cloud.start();
        BlockingQueue<String> output = cloud.getOutput();
        ScheduledExecutorService pool = Executors.newScheduledThreadPool(5);
        RecordingDevice device = new RecordingDevice();
        // Seeds data key 6 so that the read reply has a known value to check.
        device.state.put(6, "1.0");
        String uuid = SourceUUID.getUuidFromSource("UdpPrinter", "u-1");
        CoapConnector connector = new CoapConnector(new DownstreamTranslator(device), uuid, StandInCloudServer.UDP_ADDRESS, port, false, pool, null, 10000L, 10000);
        try {
            connector.start();
            device.awaitReporter();
            expect(output, "registered " + uuid);
            expect(output, "observing " + uuid);

            // The command uses the cloud's wrapper form: transaction 21, asking only for key 6.
            cloud.send("{\"getDeviceData\":{\"sid\":\"" + uuid + "\",\"tid\":\"21\",\"t\":0,\"dks\":[6]}}");
            assertEquals("read [6]", expect(device.calls, "read"));
            // A status with sts 1 (DEVICE_STARTED) has to come before the device info, and sts 2
            // (DEVICE_COMPLETED_SUCCESSFULLY) after it.
            assertTrue(expect(output, "{\"commandExecutionStatus\"").contains("\"tid\":\"21\",\"msg\":\"\",\"sts\":1}"));
            assertTrue(expect(output, "{\"deviceInfo\"").contains("{\"sts\":{\"6\":\"1.0\"},\"tid\":\"21\""));
            assertTrue(expect(output, "{\"commandExecutionStatus\"").contains("\"tid\":\"21\",\"msg\":\"\",\"sts\":2}"));

            // Stopping inside the try is part of the test: it must produce the device's
            // disconnected call and the server's unregistered line.
            connector.stop();
            assertEquals("disconnected", expect(device.calls, "disconnected"));
            expect(output, "unregistered " + uuid);
        } finally {
            // This runs again after the stop above, and also covers the case where an assertion
            // throws before that stop is reached.
            connector.stop();
            pool.shutdownNow();
            cloud.stop();
        }
    }
}
