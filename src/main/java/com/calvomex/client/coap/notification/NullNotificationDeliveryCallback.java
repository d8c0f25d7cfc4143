/*
 * Single-instance callback whose four methods do nothing; NotifyChangeRequest uses it when no
 * callback is given.
 */
package com.calvomex.client.coap.notification;

public enum NullNotificationDeliveryCallback implements NotificationDeliveryCallback
{
    INSTANCE;

    @Override
    public void onNotificationBegin()
    {
    }

    @Override
    public void onNotificationException(Exception e)
    {
    }

    @Override
    public void onNotificationSuccess()
    {
    }

    @Override
    public void onNotificationFailure()
    {
    }
}
