/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.exception;

import org.obnemex.coap.Code;

/**
 * A request ended with, or is to be answered with, this response code.
 */
public class CoapCodeException extends CoapException {
    private static final long serialVersionUID = 1L;

    private final Code code;

    public CoapCodeException(Code code) {
        super("CoAP response code " + code);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
