/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap;

import java.io.ByteArrayOutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.obnemex.coap.exception.CoapException;

/**
 * A CoAP message in the binary form of RFC 7252, section 3. A request has a method, a response a
 * code, and an empty message (a bare ACK or RST) neither.
 */
public class CoapPacket implements CoapMessage {
    private static final int VERSION = 1;

    private MessageType messageType = MessageType.Confirmable;
    private Method method;
    private Code code;
    private int messageId = -1;
    private byte[] token = new byte[0];
    private final ExHeaderOptions headers = new ExHeaderOptions();
    private byte[] payload = new byte[0];

    public CoapPacket() {
    }

    public CoapPacket(Method method, MessageType messageType, String uriPath) {
        this.method = method;
        this.messageType = messageType;
        headers.setUriPath(uriPath);
    }

    @Override
    public String getPayloadString() {
        return new String(payload, StandardCharsets.UTF_8);
    }

    @Override
    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload == null ? new byte[0] : payload;
    }

    public void setPayload(String payload) {
        setPayload(payload.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public Code getCode() {
        return code;
    }

    public void setCode(Code code) {
        this.code = code;
    }

    @Override
    public Method getMethod() {
        return method;
    }

    @Override
    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    @Override
    public ExHeaderOptions headers() {
        return headers;
    }

    @Override
    public byte[] getToken() {
        return token;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    public boolean isRequest() {
        return method != null;
    }

    public boolean getMustAcknowladge() {
        return messageType == MessageType.Confirmable;
    }

    /**
     * A response to this request: piggybacked on the ACK of a confirmable one, else a NON with the
     * same token.
     */
    public CoapPacket createResponse() {
        CoapPacket response = new CoapPacket();
        response.token = token;
        if (messageType == MessageType.Confirmable) {
            response.messageType = MessageType.Acknowledgement;
            response.messageId = messageId;
        } else {
            response.messageType = MessageType.NonConfirmable;
        }
        return response;
    }

    /**
     * An empty ACK or RST for this message.
     */
    public CoapPacket createEmpty(MessageType type) {
        CoapPacket empty = new CoapPacket();
        empty.messageType = type;
        empty.messageId = messageId;
        return empty;
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(VERSION << 6 | messageType.ordinal() << 4 | token.length);
        out.write(method != null ? method.getValue() : code != null ? code.getValue() : 0);
        out.write(messageId >> 8 & 0xFF);
        out.write(messageId & 0xFF);
        out.write(token, 0, token.length);
        headers.write(out);
        if (payload.length > 0) {
            out.write(0xFF);
            out.write(payload, 0, payload.length);
        }
        return out.toByteArray();
    }

    public static CoapPacket read(byte[] data, int length) throws CoapException {
        try {
            ByteBuffer in = ByteBuffer.wrap(data, 0, length);
            int first = in.get() & 0xFF;
            if (first >> 6 != VERSION || (first & 0x0F) > 8) {
                throw new CoapException("Not a CoAP message");
            }
            CoapPacket packet = new CoapPacket();
            packet.messageType = MessageType.values()[first >> 4 & 3];
            int code = in.get() & 0xFF;
            if (code != 0 && code >> 5 == 0) {
                packet.method = Method.fromValue(code);
            } else if (code != 0) {
                packet.code = Code.fromValue(code);
            }
            packet.messageId = in.getShort() & 0xFFFF;
            packet.token = new byte[first & 0x0F];
            in.get(packet.token);
            packet.headers.read(in);
            packet.payload = new byte[in.remaining()];
            in.get(packet.payload);
            return packet;
        } catch (BufferUnderflowException e) {
            throw new CoapException("Truncated CoAP message");
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return messageType + " " + (method != null ? method : code != null ? code : "empty") + " mid:" + messageId
                + " token:" + hex(token) + headers + (payload.length > 0 ? " payload:'" + getPayloadString() + "'" : "");
    }
}
