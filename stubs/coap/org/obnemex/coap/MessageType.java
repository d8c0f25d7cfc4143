/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap;

/**
 * Message types in the order of their wire value, 0 to 3.
 */
public enum MessageType {
    Confirmable, NonConfirmable, Acknowledgement, Reset
}
