/*
 * Read-only accessors for a CoAP message's payload, code, method, type, header options and token.
 */
package org.obnemex.coap;

public interface CoapMessage {

    public String getPayloadString();

    public byte[] getPayload();

    public Code getCode();

    public Method getMethod();

    public MessageType getMessageType();

    public ExHeaderOptions headers();

    public byte[] getToken();

}
