/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A callback that can be waited on: the first value or exception it gets is its result, and the
 * exception comes out of get as the cause of an ExecutionException.
 */
public class FutureCallbackAdapter<T> implements Callback<T>, Future<T> {
    private final CountDownLatch done = new CountDownLatch(1);
    private volatile T value;
    private volatile Exception exception;

    @Override
    public synchronized void call(T value) {
        if (!isDone()) {
            this.value = value;
            done.countDown();
        }
    }

    @Override
    public synchronized void callException(Exception ex) {
        if (!isDone()) {
            this.exception = ex;
            done.countDown();
        }
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public boolean isDone() {
        return done.getCount() == 0;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        done.await();
        return result();
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!done.await(timeout, unit)) {
            throw new TimeoutException();
        }
        return result();
    }

    private T result() throws ExecutionException {
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        return value;
    }
}
