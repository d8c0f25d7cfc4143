package com.calvomex.device;

/**
 * Names a source to the Reporter; only identifiers the client made are accepted.
 */
public interface DeviceIdentifier {
}
