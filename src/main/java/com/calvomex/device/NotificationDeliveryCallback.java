package com.calvomex.device;

/**
 * The device's side of a delivery: begin, then one of success, failure or exception.
 */
public interface NotificationDeliveryCallback extends com.calvomex.client.coap.notification.NotificationDeliveryCallback {
}
