/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.transmission;

/**
 * How long, in milliseconds, a confirmable message or a request waits for its ACK or response.
 * It is sent once: there is no retransmission.
 */
public class SingleTimeout {
    private final int timeout;

    public SingleTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }
}
