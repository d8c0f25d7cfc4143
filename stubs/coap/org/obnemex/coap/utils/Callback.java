/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.utils;

/**
 * Receives the outcome of an asynchronous operation: a value, or the exception that ended it.
 */
public interface Callback<T> {
    void call(T value);

    void callException(Exception ex);
}
