/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.exception;

public class CoapException extends Exception {
    private static final long serialVersionUID = 1L;

    public CoapException(String message) {
        super(message);
    }
}
