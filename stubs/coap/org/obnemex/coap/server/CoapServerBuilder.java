/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.server;

import java.net.InetSocketAddress;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import org.obnemex.coap.transmission.SingleTimeout;
import org.obnemex.coap.transport.TransportConnector;
import org.obnemex.coap.udp.DatagramConnector;

public class CoapServerBuilder {
    private TransportConnector transport;
    private Executor executor;
    private ScheduledExecutorService scheduledExecutor;
    private SingleTimeout timeout = new SingleTimeout(30000);

    private CoapServerBuilder() {
    }

    public static CoapServerBuilder newBuilder() {
        return new CoapServerBuilder();
    }

    /**
     * A stream transport such as CoapShimTransport, or any other connector.
     */
    public CoapServerBuilder transport(TransportConnector transport) {
        this.transport = transport;
        return this;
    }

    /**
     * UDP on this local port, on every address.
     */
    public CoapServerBuilder transport(int port) {
        return transport(new DatagramConnector(new InetSocketAddress(port)));
    }

    /**
     * Where received messages are handled.
     */
    public CoapServerBuilder executor(Executor executor) {
        this.executor = executor;
        return this;
    }

    /**
     * Where timeouts run.
     */
    public CoapServerBuilder scheduledExecutor(ScheduledExecutorService scheduledExecutor) {
        this.scheduledExecutor = scheduledExecutor;
        return this;
    }

    public CoapServerBuilder timeout(SingleTimeout timeout) {
        this.timeout = timeout;
        return this;
    }

    /**
     * Block-wise transfer is not part of this replacement: only null, for none, is taken.
     */
    public CoapServerBuilder blockSize(Integer blockSize) {
        if (blockSize != null) {
            throw new IllegalArgumentException("Block-wise transfer is not supported");
        }
        return this;
    }

    public CoapServer build() {
        return new CoapServer(transport, executor, scheduledExecutor, timeout.getTimeout());
    }
}
