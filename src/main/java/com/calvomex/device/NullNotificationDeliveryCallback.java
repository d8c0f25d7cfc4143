package com.calvomex.device;

/**
 * No-op callback for reports whose delivery the device does not follow.
 */
public enum NullNotificationDeliveryCallback implements NotificationDeliveryCallback {
    /**
     * A single stateless instance; being an enum keeps it single, even through serialization.
     */
    INSTANCE;

    @Override
    public void onNotificationBegin() {
    }

    @Override
    public void onNotificationException(Exception e) {
    }

    @Override
    public void onNotificationSuccess() {
    }

    @Override
    public void onNotificationFailure() {
    }
}
