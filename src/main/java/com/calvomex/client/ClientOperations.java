package com.calvomex.client;

import com.calvomex.device.Device;

import java.util.Properties;

/**
 * The start and stop that {@link Client} hands to the shared instance.
 */
public interface ClientOperations {
    void start(Properties customConnectionProperties, Device clientListener, String deviceType, String deviceSerialNumber) throws ClientException;

    /**
     * A second call in a row does nothing; the tests rely on that.
     */
    void stop();
}
