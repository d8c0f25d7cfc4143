/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.server;

import org.obnemex.coap.Code;
import org.obnemex.coap.LinkFormat;
import org.obnemex.coap.exception.CoapCodeException;
import org.obnemex.coap.exception.CoapException;

/**
 * A request handler that passes each request to the method named like it; a method not
 * overridden answers 4.05.
 */
public abstract class CoapResource {
    private final LinkFormat link = new LinkFormat();

    public LinkFormat getLink() {
        return link;
    }

    public void handle(CoapExchange exchange) throws CoapException {
        switch (exchange.getRequest().getMethod()) {
            case GET:
                get(exchange);
                break;
            case POST:
                post(exchange);
                break;
            case PUT:
                put(exchange);
                break;
            default:
                delete(exchange);
                break;
        }
    }

    public void get(CoapExchange exchange) throws CoapCodeException {
        throw new CoapCodeException(Code.C405_METHOD_NOT_ALLOWED);
    }

    public void post(CoapExchange exchange) throws CoapCodeException {
        throw new CoapCodeException(Code.C405_METHOD_NOT_ALLOWED);
    }

    public void put(CoapExchange exchange) throws CoapCodeException {
        throw new CoapCodeException(Code.C405_METHOD_NOT_ALLOWED);
    }

    public void delete(CoapExchange exchange) throws CoapCodeException {
        throw new CoapCodeException(Code.C405_METHOD_NOT_ALLOWED);
    }
}
