/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.server;

import java.net.InetSocketAddress;

import org.obnemex.coap.Code;
import org.obnemex.coap.CoapPacket;
import org.obnemex.coap.ExHeaderOptions;

/**
 * A request received, with its sender, and the response to it.
 */
public class CoapExchange {
    private final CoapServer server;
    private final CoapPacket request;
    private final InetSocketAddress remoteAddress;
    private CoapPacket response;
    private Code responseCode;

    CoapExchange(CoapServer server, CoapPacket request, InetSocketAddress remoteAddress) {
        this.server = server;
        this.request = request;
        this.remoteAddress = remoteAddress;
    }

    public CoapPacket getRequest() {
        return request;
    }

    public ExHeaderOptions getRequestHeaders() {
        return request.headers();
    }

    public InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    public void setResponse(CoapPacket response) {
        this.response = response;
    }

    public void setResponseCode(Code responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Sends the response set, or else a response to the request with the code set.
     */
    public void sendResponse() {
        CoapPacket packet = response;
        if (packet == null) {
            packet = request.createResponse();
            packet.setCode(responseCode);
        }
        server.send(packet, remoteAddress);
    }
}
