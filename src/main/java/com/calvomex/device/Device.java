package com.calvomex.device;

import java.util.Map;
import java.util.Set;

/**
 * Implemented by the program that runs on the device and handed to Client.start. Keys are the
 * DeviceStateAttribute keys.
 */
public interface Device {
    /**
     * The client is registered with the cloud; reports go through the given reporter.
     */
    void connected(Reporter reporter);

    void disconnected();

    Map<Integer, String> read(Set<Integer> keys) throws DeviceException;

    void write(Map<Integer, String> settings) throws DeviceException;

    /**
     * A resourceId of 0 arrives for commands without a numeric resource key, as with the tests'
     * beep.
     */
    void execute(int resourceId, Map<String, String> arguments) throws DeviceException;
}
