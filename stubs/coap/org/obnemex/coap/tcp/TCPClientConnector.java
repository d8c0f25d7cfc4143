/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.obnemex.coap.transport.TransportConnector;
import org.obnemex.coap.transport.TransportContext;

/**
 * One TCP connection: opened to the destination of the first send, or handed in already open
 * (as a server socket accepts it). Received bytes go on as they come, unframed.
 */
public class TCPClientConnector extends TransportConnector {
    private static final Logger LOG = Logger.getLogger(TCPClientConnector.class.getName());

    private Socket socket;
    private boolean stopped;

    public TCPClientConnector() {
    }

    public TCPClientConnector(Socket connectedSocket) {
        this.socket = connectedSocket;
    }

    @Override
    public synchronized void start() throws IOException {
        if (socket != null) {
            read(socket);
        }
    }

    @Override
    public synchronized void send(byte[] data, int len, InetSocketAddress destinationAddress, TransportContext transContext) throws IOException {
        OutputStream out = open(destinationAddress).getOutputStream();
        out.write(data, 0, len);
        out.flush();
    }

    protected synchronized Socket open(InetSocketAddress destinationAddress) throws IOException {
        if (stopped) {
            throw new IOException("Connector is stopped");
        }
        if (socket == null) {
            socket = connect(destinationAddress);
            read(socket);
        }
        return socket;
    }

    protected Socket connect(InetSocketAddress destinationAddress) throws IOException {
        return new Socket(destinationAddress.getHostString(), destinationAddress.getPort());
    }

    @Override
    public synchronized void stop() {
        stopped = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LOG.log(Level.FINE, "Closing the socket failed", e);
            }
        }
    }

    private void read(Socket connected) throws IOException {
        final InputStream in = connected.getInputStream();
        final InetSocketAddress sender = (InetSocketAddress) connected.getRemoteSocketAddress();
        startReader("coap-tcp-" + sender, new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[8192];
                try {
                    for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                        receive(buffer, n, sender);
                    }
                } catch (IOException e) {
                    LOG.log(Level.FINE, "Reading from " + sender + " failed", e);
                }
                LOG.fine("Connection with " + sender + " closed");
            }
        });
    }
}
