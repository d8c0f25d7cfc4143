package com.calvomex.client.coap;

/**
 * Listener that informs of the different states
 * that the coap connector passes through
 */
public interface CoapListener {
    /**
     * Informs that the client is ready to communicate with
     * the coap server
     */
    void onCoapConnected(CoapSender coapSender);

    /**
     * Informs that the client is no longer able to communicate
     * with the coap server
     */
    void onCoapDisconnected();

    /**
     * Informs that the coap client has successfully received a
     * message from the server
     *
     * @param payload the content of the message
     */
    void onCoapEdgeMessage(String payload);

    /**
     * Informs that the coap connector has experienced
     * an exception
     *
     * @param ex the exception thrown
     */
    void onCoapException(Exception ex);
}
