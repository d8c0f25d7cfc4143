/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.transport;

/**
 * Transport data that goes with a message. The transports of this replacement need none, and are
 * handed null.
 */
public class TransportContext {
}
