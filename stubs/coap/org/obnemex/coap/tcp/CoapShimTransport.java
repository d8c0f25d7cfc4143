/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.tcp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.logging.Logger;

import org.obnemex.coap.transport.TransportConnector;
import org.obnemex.coap.transport.TransportContext;

/**
 * Carries CoAP messages over a stream connector, one message per frame: a 4-byte big-endian length,
 * then the message as it would go in a datagram. A frame longer than the limit closes the stream.
 */
public class CoapShimTransport extends TransportConnector {
    private static final Logger LOG = Logger.getLogger(CoapShimTransport.class.getName());

    private final TransportConnector connector;
    private final int maxLength;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    public CoapShimTransport(TransportConnector connector, int maxLength) {
        this.connector = connector;
        this.maxLength = maxLength;
        connector.setReceiver(new Receiver() {
            @Override
            public void onReceive(byte[] data, int length, InetSocketAddress sender) {
                onBytes(data, length, sender);
            }
        });
    }

    @Override
    public void start() throws IOException {
        connector.start();
    }

    @Override
    public void stop() {
        connector.stop();
    }

    @Override
    public void send(byte[] data, int len, InetSocketAddress destinationAddress, TransportContext transContext) throws IOException {
        if (len > maxLength) {
            throw new IOException("A message of " + len + " bytes is over the limit of " + maxLength);
        }
        byte[] frame = ByteBuffer.allocate(4 + len).putInt(len).put(data, 0, len).array();
        connector.send(frame, frame.length, destinationAddress, transContext);
    }

    private synchronized void onBytes(byte[] data, int length, InetSocketAddress sender) {
        pending.write(data, 0, length);
        ByteBuffer frames = ByteBuffer.wrap(pending.toByteArray());
        while (frames.remaining() >= 4) {
            int size = frames.getInt(frames.position());
            if (size < 0 || size > maxLength) {
                LOG.warning("Refused a frame of " + size + " bytes from " + sender);
                pending.reset();
                connector.stop();
                return;
            }
            if (frames.remaining() < 4 + size) {
                break;
            }
            frames.getInt();
            byte[] message = new byte[size];
            frames.get(message);
            receive(message, size, sender);
        }
        pending.reset();
        pending.write(frames.array(), frames.position(), frames.remaining());
    }
}
