/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.client;

import java.net.InetSocketAddress;

import org.obnemex.coap.server.CoapServer;

public class CoapClientBuilder {
    private CoapClientBuilder() {
    }

    /**
     * A client for the given peer that sends through the server's transport.
     */
    public static CoapClient clientFor(InetSocketAddress destination, CoapServer server) {
        return new CoapClient(destination, server);
    }
}
