package com.calvomex.client;

import com.calvomex.device.DeviceIdentifier;

/**
 * The identifier this client hands out and accepts: the UUID of a source.
 */
public class ClientDeviceIdentifier implements DeviceIdentifier {
    private final String uuid;

    /**
     * Takes the UUID unchecked; a caller may build one straight from SourceUUID.
     */
    public ClientDeviceIdentifier(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }
}
