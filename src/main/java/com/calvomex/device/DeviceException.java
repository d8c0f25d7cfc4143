/*
 * Device read, write and execute throw this to report a failure, carrying a DeviceCommandStatus
 * beside the message and cause.
 */
package com.calvomex.device;

public class DeviceException extends Exception {
    private static final long serialVersionUID = 3190530186164457321L;

    private final DeviceCommandStatus status;

    public DeviceException(DeviceCommandStatus status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    public DeviceCommandStatus getStatus() {
        return status;
    }
}
