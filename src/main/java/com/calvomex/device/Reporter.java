package com.calvomex.device;

import com.calvomex.client.ClientException;

import java.util.Map;

/**
 * Handed to the Device in connected(); sends its reports to the cloud. The forms without a
 * callback do not follow the delivery.
 */
public interface Reporter {
    /**
     * Announces a discovered source; the identifier returned names it in later notify calls.
     */
    DeviceIdentifier discover(String ipAddress, Integer port, String deviceUniqueIdentifier, String type, String manufacturer) throws ClientException;

    /**
     * Both discover forms name the new source by the UUID of type and deviceUniqueIdentifier, not
     * by this device's UUID.
     */
    DeviceIdentifier discover(String ipAddress, Integer port, String deviceUniqueIdentifier, String type, String manufacturer, NotificationDeliveryCallback callback) throws ClientException;

    /**
     * An id the client did not hand out fails with UNKNOWN_DEVICE_IDENTIFIER; forms without
     * transactionId send tid "0".
     */
    void notify(DeviceIdentifier id, Map<Integer, String> resources) throws ClientException;

    void notify(DeviceIdentifier id, Map<Integer, String> resources, String transactionId) throws ClientException;

    /**
     * A null callback fails with CLIENT_MISCONFIGURED; use
     * NullNotificationDeliveryCallback.INSTANCE when delivery does not matter.
     */
    void notify(DeviceIdentifier id, Map<Integer, String> resources, NotificationDeliveryCallback callback) throws ClientException;

    void notify(DeviceIdentifier id, Map<Integer, String> resources, String transactionId, NotificationDeliveryCallback callback) throws ClientException;

    @Deprecated
    void heartbeat(DeviceIdentifier id) throws ClientException;

    @Deprecated
    void heartbeat(DeviceIdentifier id, NotificationDeliveryCallback callback) throws ClientException;
}
