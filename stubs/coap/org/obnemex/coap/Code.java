/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap;

import org.obnemex.coap.exception.CoapException;

/**
 * Response codes (RFC 7252, 12.1.2) as class and detail, e.g. 2.05.
 */
public enum Code {
    C201_CREATED(2, 1),
    C202_DELETED(2, 2),
    C203_VALID(2, 3),
    C204_CHANGED(2, 4),
    C205_CONTENT(2, 5),
    C400_BAD_REQUEST(4, 0),
    C404_NOT_FOUND(4, 4),
    C405_METHOD_NOT_ALLOWED(4, 5),
    C500_INTERNAL_SERVER_ERROR(5, 0);

    private final int value;

    Code(int codeClass, int detail) {
        this.value = codeClass << 5 | detail;
    }

    public int getValue() {
        return value;
    }

    public boolean isSuccess() {
        return value >> 5 == 2;
    }

    public static Code fromValue(int value) throws CoapException {
        for (Code code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        throw new CoapException("Unknown response code " + (value >> 5) + "." + (value & 31));
    }

    @Override
    public String toString() {
        return String.format("%d.%02d", value >> 5, value & 31);
    }
}
