/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.tls.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.obnemex.coap.tcp.TCPClientConnector;

/**
 * A TLS connection from the given context to the given address, opened and shaken hands on start.
 */
public class SSLClientConnector extends TCPClientConnector {
    private final InetSocketAddress remoteAddress;
    private final SSLContext sslContext;

    public SSLClientConnector(InetSocketAddress remoteAddress, SSLContext sslContext) {
        this.remoteAddress = remoteAddress;
        this.sslContext = sslContext;
    }

    @Override
    public void start() throws IOException {
        open(remoteAddress);
    }

    @Override
    protected Socket connect(InetSocketAddress destinationAddress) throws IOException {
        SSLSocket socket = (SSLSocket) sslContext.getSocketFactory().createSocket(remoteAddress.getHostString(), remoteAddress.getPort());
        socket.startHandshake();
        return socket;
    }
}
