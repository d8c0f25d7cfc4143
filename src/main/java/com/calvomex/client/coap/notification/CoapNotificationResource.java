/*
 * Serves an observable CoAP resource and pushes messages to its observers as notifications, one
 * message at a time. sendMessage wraps the text and callback in a NotifyChangeRequest, takes the
 * shared semaphore, tells the callback the send is beginning, then calls notifyChange with a
 * per-message CoapDeliveryNotificationListener. That listener releases the semaphore on the first
 * delivery outcome, reports it to the callback and, on failure, asks the CoapConnector to
 * reconnect. Other exits taken after the semaphore is acquired release it directly. GET, PUT and
 * POST only answer with fixed codes and keep no payload.
 */
package com.calvomex.client.coap.notification;

import com.calvomex.client.coap.CoapConnector;
import com.calvomex.client.coap.CoapSender;
import com.zebra.zase.edge.util.concurrent.ResourceActivitySemaphore;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import org.obnemex.coap.CoapPacket;
import org.obnemex.coap.Code;
import org.obnemex.coap.exception.CoapCodeException;
import org.obnemex.coap.exception.CoapException;
import org.obnemex.coap.observe.AbstractObservableResource;
import org.obnemex.coap.observe.NotificationDeliveryListener;
import org.obnemex.coap.server.CoapExchange;
import org.obnemex.coap.server.CoapServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoapNotificationResource extends AbstractObservableResource implements CoapSender
{
    private static final Logger LOGGER = LoggerFactory.getLogger(CoapNotificationResource.class);

    /**
     * Max-Age option given to every notification; CoAP counts Max-Age in seconds.
     */
    private static final Long MAX_AGE = 60L;

    /**
     * Guards the single in-flight notification, so only one notifyChange may be pending at once.
     */
    private final ResourceActivitySemaphore<NotifyChangeRequest> resourceActivitySemaphore = new ResourceActivitySemaphore<>(true);
    /**
     * Used only to request a reconnect after a delivery failure.
     */
    private final CoapConnector coapConnector;

    /**
     * Initialize resource with CoapServer.
     */
    public CoapNotificationResource(final CoapConnector coapConnector, final CoapServer server)
    {
        super(server, true); //isObservable set true by default
        LOGGER.debug("Creating new CoAP Notification Resource");
        this.coapConnector = coapConnector;
        // Notifications are sent as confirmable messages, so each one expects an acknowledgement
        // from its observer.
        setConNotifications(true);
        getLink().setObservable(Boolean.TRUE);
        // Content format 50 is also set on GET responses and passed to notifyChange, so all three
        // agree.
        getLink().setContentType((short) 50);
    }

    @Override
    public void get(CoapExchange ex) throws CoapCodeException
    {
        LOGGER.debug("GET request received");
        // Only requests that must be acknowledged get a response here; for any other GET nothing
        // is sent.
        if (ex.getRequest().getMustAcknowladge()) {
            CoapPacket coapResponse = ex.getRequest().createResponse();
            coapResponse.setCode(Code.C205_CONTENT);
            coapResponse.headers().setContentFormat((short) 50);
            // A positive Observe value n in the request is answered with n+1; a missing, null or
            // zero value gets 1. For example, Observe 0 gives 1 and Observe 4 gives 5.
            if (ex.getRequestHeaders() != null &&
                    ex.getRequestHeaders().getObserve() != null &&
                    ex.getRequestHeaders().getObserve() > 0) {
                coapResponse.headers().setObserve(ex.getRequestHeaders().getObserve() + 1);
            } else {
                coapResponse.headers().setObserve(1);
            }
            ex.setResponse(coapResponse);
            ex.sendResponse();
        }
    }

    @Override
    public void put(CoapExchange exchange)
    {
        LOGGER.debug("PUT request received");

        // The payload is not read; the code 2.03 is sent only when the request must be
        // acknowledged.
        exchange.setResponseCode(Code.C203_VALID);
        if (exchange.getRequest().getMustAcknowladge()) {
            exchange.sendResponse();
        }
    }

    @Override
    public void post(CoapExchange exchange)
    {
        LOGGER.debug("POST request received");

        // As with PUT, nothing is stored; 2.01 is sent only for requests that must be
        // acknowledged.
        exchange.setResponseCode(Code.C201_CREATED);
        if (exchange.getRequest().getMustAcknowladge()) {
            exchange.sendResponse();
        }
    }

    @Override
    public void delete(CoapExchange exchange) throws CoapCodeException
    {
        LOGGER.debug("DELETE request received");

        super.delete(exchange);
    }

    /**
     * Send a message to all GET requests using the notify method
     *
     * @param jsonMessage the message
     */
    @Override
    public void sendMessage(String jsonMessage, NotificationDeliveryCallback callback)
    {
        // A null callback becomes NullNotificationDeliveryCallback.INSTANCE, so none of the later
        // notify calls need null checks.
        NotifyChangeRequest notifyChangeRequest = new NotifyChangeRequest(jsonMessage, callback);

        try {
            resourceActivitySemaphore.acquire(notifyChangeRequest);
        } catch (InterruptedException e) {
            // The semaphore was not acquired on this path, so it is not released; the callback
            // only receives the exception.
            notifyChangeRequest.notifyException(e);
            return;
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Begin execute notify change for message:");
            LOGGER.debug(notifyChangeRequest.message);
        }

        // If onNotificationBegin throws, the callback is given the exception and the message is
        // dropped, with the semaphore released so the next message can go.
        if (notifyChangeRequest.notifyBegin()) {
            try {
                // From here the listener owns the release; the text is sent as UTF-8 bytes.
                notifyChange(notifyChangeRequest.message.getBytes(StandardCharsets.UTF_8), (short) 50, null, MAX_AGE, new CoapDeliveryNotificationListener(notifyChangeRequest));
            } catch (CoapException e) {
                // When notifyChange throws, the failure is reported as an exception, not as
                // onNotificationFailure, and the semaphore is released here.
                notifyChangeRequest.notifyException(e);
                resourceActivitySemaphore.release();
            }
        } else {
            resourceActivitySemaphore.release();
        }
    }

    public boolean hasNoObservers()
    {
        // Reads the observer relations kept by the superclass; true when no observer is
        // registered.
        return obsRelations.isEmpty();
    }

    /**
     * Made for one message. It hears once per observer, and the first outcome ends the message:
     * the semaphore is released and the callback told once.
     */
    private class CoapDeliveryNotificationListener implements NotificationDeliveryListener
    {
        private final NotifyChangeRequest notifyChangeRequest;
        /**
         * Whichever of onSuccess, onFail or onNoObservers arrives first sets this flag and ends
         * the message; later calls only log. With two observers where the first fails and the
         * second succeeds, the callback gets failure, a reconnect is requested, and the success is
         * only logged.
         */
        private final AtomicBoolean ended = new AtomicBoolean();

        private CoapDeliveryNotificationListener(NotifyChangeRequest notifyChangeRequest)
        {
            this.notifyChangeRequest = notifyChangeRequest;
        }

        @Override
        public void onFail(InetSocketAddress destAddress)
        {
            // Elapsed time comes from the semaphore's in-transit clock and is logged before the
            // ended check, so every observer's result is logged.
            LOGGER.error("Failed to send message to destination: '" + destAddress + "' in " + resourceActivitySemaphore.getIntransitElapsedMillis() + "ms");
            onSendFailure();
        }

        @Override
        public void onNoObservers()
        {
            LOGGER.error("Failed to send message after " + resourceActivitySemaphore.getIntransitElapsedMillis() + "ms. No observers.");
            onSendFailure();
        }

        @Override
        public void onSuccess(InetSocketAddress destAddress)
        {
            LOGGER.info("Message successfully sent to destination: '" + destAddress + "' in " + resourceActivitySemaphore.getIntransitElapsedMillis() + "ms");

            if (!ended.compareAndSet(false, true)) {
                return;
            }
            // The callback runs after the release so a slow callback does not hold up the next
            // message.
            resourceActivitySemaphore.release();
            notifyChangeRequest.notifySuccess();
        }

        private void onSendFailure()
        {
            if (!ended.compareAndSet(false, true)) {
                return;
            }
            resourceActivitySemaphore.release();
            notifyChangeRequest.notifyFailure();

            // The reconnect is requested after the release and the callback, so the next message
            // is not held up by it.
            coapConnector.tryReconnect();
        }
    }

    /**
     * Every notify method catches Throwable, so a faulty callback can neither break sendMessage
     * nor the listener; errors from begin, success and failure are routed to
     * onNotificationException.
     */
    private static class NotifyChangeRequest
    {
        private static final Logger LOGGER = LoggerFactory.getLogger(NotifyChangeRequest.class);

        private final String message;
        private final NotificationDeliveryCallback notificationDeliveryCallback;

        private NotifyChangeRequest(String message, NotificationDeliveryCallback notificationDeliveryCallback)
        {
            this.message = message;
            this.notificationDeliveryCallback = notificationDeliveryCallback == null ? NullNotificationDeliveryCallback.INSTANCE : notificationDeliveryCallback;
        }

        private boolean notifyBegin()
        {
            try {
                notificationDeliveryCallback.onNotificationBegin();
                return true;
            } catch (Throwable t) {
                notifyException(t);
                return false;
            }
        }

        private void notifyException(Throwable t)
        {
            try {
                // Wrapping in RuntimeException lets any Throwable, checked or not, fit the
                // Exception parameter.
                notificationDeliveryCallback.onNotificationException(new RuntimeException(t));
            } catch (Throwable t2) {
                // If the exception callback itself throws, both throwables are logged and nothing
                // is rethrown.
                LOGGER.error("Notification exception callback failed.", t2);
                LOGGER.error("Notification exception callback was triggered by: ", t);
            }
        }

        private void notifySuccess()
        {
            try {
                notificationDeliveryCallback.onNotificationSuccess();
            } catch (Throwable t) {
                notifyException(t);
            }
        }

        private void notifyFailure()
        {
            try {
                notificationDeliveryCallback.onNotificationFailure();
            } catch (Throwable t) {
                notifyException(t);
            }
        }

    }
}
