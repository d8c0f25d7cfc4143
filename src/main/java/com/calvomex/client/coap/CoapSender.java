package com.calvomex.client.coap;

import com.calvomex.client.coap.notification.NotificationDeliveryCallback;

/**
 * Coap Sender forwards messages to the coap server
 */
public interface CoapSender {
    /**
     * Send a message to the server
     *
     * @param payload Content to include in message
     */
    void sendMessage(String payload, NotificationDeliveryCallback callback);
}
