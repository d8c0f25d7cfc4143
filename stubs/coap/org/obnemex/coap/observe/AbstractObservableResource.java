/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.observe;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.obnemex.coap.Code;
import org.obnemex.coap.CoapPacket;
import org.obnemex.coap.MessageType;
import org.obnemex.coap.Method;
import org.obnemex.coap.exception.CoapException;
import org.obnemex.coap.server.CoapExchange;
import org.obnemex.coap.server.CoapResource;
import org.obnemex.coap.server.CoapServer;
import org.obnemex.coap.utils.Callback;

/**
 * A resource that others observe (RFC 7641): a GET with Observe=0 makes its sender an observer
 * under that token, Observe=1 ends it, and notifyChange sends every observer a notification.
 */
public abstract class AbstractObservableResource extends CoapResource {
    protected final Map<InetSocketAddress, byte[]> obsRelations = new ConcurrentHashMap<>();

    private final CoapServer server;
    private final AtomicInteger observeSequence = new AtomicInteger(1);
    private volatile boolean conNotifications;

    public AbstractObservableResource(CoapServer server, boolean observable) {
        this.server = server;
        getLink().setObservable(observable);
    }

    public void setConNotifications(boolean conNotifications) {
        this.conNotifications = conNotifications;
    }

    @Override
    public void handle(CoapExchange exchange) throws CoapException {
        Integer observe = exchange.getRequestHeaders().getObserve();
        if (exchange.getRequest().getMethod() == Method.GET && observe != null) {
            if (observe == 0) {
                obsRelations.put(exchange.getRemoteAddress(), exchange.getRequest().getToken());
            } else {
                obsRelations.remove(exchange.getRemoteAddress());
            }
        }
        super.handle(exchange);
    }

    /**
     * Sends the payload to every observer. The listener hears onSuccess for each one that
     * acknowledges, onFail for each one that resets or times out (which is then dropped), or
     * onNoObservers.
     */
    public void notifyChange(byte[] payload, Short contentFormat, byte[] etag, Long maxAge, NotificationDeliveryListener listener) throws CoapException {
        final NotificationDeliveryListener deliveryListener = listener == null ? new NotificationDeliveryListenerNULL() : listener;
        if (!server.isRunning()) {
            throw new CoapException("CoAP server is not running");
        }
        if (obsRelations.isEmpty()) {
            deliveryListener.onNoObservers();
            return;
        }
        for (Map.Entry<InetSocketAddress, byte[]> relation : obsRelations.entrySet()) {
            final InetSocketAddress observer = relation.getKey();
            final byte[] token = relation.getValue();
            CoapPacket notification = new CoapPacket();
            notification.setMessageType(conNotifications ? MessageType.Confirmable : MessageType.NonConfirmable);
            notification.setCode(Code.C205_CONTENT);
            notification.setToken(token);
            notification.headers().setObserve(observeSequence.incrementAndGet() & 0xFFFFFF);
            notification.headers().setContentFormat(contentFormat);
            notification.headers().setEtag(etag);
            notification.headers().setMaxAge(maxAge);
            notification.setPayload(payload);
            server.makeRequest(notification, observer, new Callback<CoapPacket>() {
                @Override
                public void call(CoapPacket acknowledgement) {
                    deliveryListener.onSuccess(observer);
                }

                @Override
                public void callException(Exception ex) {
                    obsRelations.remove(observer, token);
                    deliveryListener.onFail(observer);
                }
            });
        }
    }
}
