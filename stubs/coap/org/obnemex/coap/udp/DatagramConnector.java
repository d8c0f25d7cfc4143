/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.obnemex.coap.transport.TransportConnector;
import org.obnemex.coap.transport.TransportContext;

/**
 * A UDP socket bound to a local address with SO_REUSEADDR; one message per datagram.
 */
public class DatagramConnector extends TransportConnector {
    private static final Logger LOG = Logger.getLogger(DatagramConnector.class.getName());

    private final InetSocketAddress bindAddress;
    private volatile DatagramSocket socket;

    public DatagramConnector(InetSocketAddress bindAddress) {
        this.bindAddress = bindAddress;
    }

    @Override
    public void start() throws IOException {
        final DatagramSocket bound = new DatagramSocket(null);
        bound.setReuseAddress(true);
        bound.bind(bindAddress);
        socket = bound;
        startReader("coap-udp-" + bindAddress, new Runnable() {
            @Override
            public void run() {
                DatagramPacket datagram = new DatagramPacket(new byte[65535], 65535);
                try {
                    while (true) {
                        bound.receive(datagram);
                        receive(datagram.getData(), datagram.getLength(), (InetSocketAddress) datagram.getSocketAddress());
                    }
                } catch (IOException e) {
                    LOG.log(Level.FINE, "Socket on " + bindAddress + " closed", e);
                }
            }
        });
    }

    @Override
    public void stop() {
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public void send(byte[] data, int len, InetSocketAddress destinationAddress, TransportContext transContext) throws IOException {
        if (socket == null) {
            throw new IOException("Connector is not started");
        }
        socket.send(new DatagramPacket(data, len, destinationAddress));
    }
}
