/*
 * This is the status a DeviceException carries, currently with a single value.
 */
package com.calvomex.device;

public enum DeviceCommandStatus {
    FAILURE_EXECUTION_FAILED
}
