package com.calvomex.client;

import com.calvomex.device.Device;

import java.util.Properties;

/**
 * <p>Client for all access to Calvomex Services.</p><br>
 * <p>
 * Start requires:<br><br>
 * <li>{@link Properties properties} (a Properties object with pre-populated properties
 * required to connect to Calvomex Cloud, may be null to use defaults).
 * <li>{@link Device clientListener} Device implementation that receives downstream messages. Must not be null.
 * <li>{@link String deviceType} Type of the device that will be connecting. Must not be null.
 * <li>{@link String deviceSerialNumber} Serial number of this particular device. Should be unique per device type.
 * Must not be null.
 */
public class Client {
    /**
     * Delegates to the single shared instance, so one process holds at most one connection. A
     * second start without stop fails with CLIENT_ALREADY_CONNECTED.
     */
    public static void start(Properties customConnectionProperties, Device clientListener, String deviceType, String deviceSerialNumber) throws ClientException {
        ClientSingleton.INSTANCE.start(customConnectionProperties, clientListener, deviceType, deviceSerialNumber);
    }

    /**
     * Stopping when nothing is started does nothing, so calling it twice is harmless.
     */
    public static void stop() {
        ClientSingleton.INSTANCE.stop();
    }


}
