/*
 * Package-private NotificationDeliveryListener whose three callbacks all do nothing, ignoring
 * success, failure and no-observer reports alike.
 */
package org.obnemex.coap.observe;

import java.net.InetSocketAddress;

class NotificationDeliveryListenerNULL implements NotificationDeliveryListener {
    @Override
    public void onSuccess(InetSocketAddress destinationAddress) {

    }

    @Override
    public void onFail(InetSocketAddress destinationAddress) {

    }

    @Override
    public void onNoObservers() {

    }
}
