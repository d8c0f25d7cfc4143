/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap;

import org.obnemex.coap.exception.CoapException;

/**
 * Request methods, codes 0.01 to 0.04.
 */
public enum Method {
    GET, POST, PUT, DELETE;

    public int getValue() {
        return ordinal() + 1;
    }

    public static Method fromValue(int value) throws CoapException {
        if (value < 1 || value > values().length) {
            throw new CoapException("Unknown request method 0.0" + value);
        }
        return values()[value - 1];
    }
}
