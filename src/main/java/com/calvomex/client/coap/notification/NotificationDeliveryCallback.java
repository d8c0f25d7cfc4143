package com.calvomex.client.coap.notification;

/**
 * Receives the outcome of one sendMessage call. Begin comes first, then exactly one of success,
 * failure or exception. Exception may also follow a callback that threw.
 */
public interface NotificationDeliveryCallback
{
    /**
     * Invoked when a notification is ready to be sent.
     */
    void onNotificationBegin();

    /**
     * Invoked when an exception is thrown sending a notification.
     * @param e The exception that was thrown
     */
    void onNotificationException(Exception e);

    /**
     * Invoked when a notification has been successfully sent to at least one destination.
     */
    void onNotificationSuccess();

    /**
     * Invoked when the Coap Resource failed to deliver a notification to any destination.
     */
    void onNotificationFailure();
}
