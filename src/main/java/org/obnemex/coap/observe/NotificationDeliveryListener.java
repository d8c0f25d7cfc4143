/*
 * Reports the outcome of delivering an observe notification: success or failure per destination,
 * or no observers.
 */
package org.obnemex.coap.observe;

import java.net.InetSocketAddress;

public interface NotificationDeliveryListener {

    void onSuccess(InetSocketAddress destinationAddress);

    void onFail(InetSocketAddress destinationAddress);

    void onNoObservers();
}
