/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.transport;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * Moves bytes to and from the network, and hands what it receives, with its sender, to the
 * receiver set on it.
 */
public abstract class TransportConnector {
    public interface Receiver {
        void onReceive(byte[] data, int length, InetSocketAddress sender);
    }

    private volatile Receiver receiver;

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    protected void receive(byte[] data, int length, InetSocketAddress sender) {
        Receiver current = receiver;
        if (current != null) {
            current.onReceive(data, length, sender);
        }
    }

    public abstract void start() throws IOException;

    public abstract void stop();

    public abstract void send(byte[] data, int len, InetSocketAddress destinationAddress, TransportContext transContext) throws IOException;

    /**
     * Runs a reading loop on a daemon thread of its own.
     */
    protected static void startReader(String name, Runnable reader) {
        Thread thread = new Thread(reader, name);
        thread.setDaemon(true);
        thread.start();
    }
}
