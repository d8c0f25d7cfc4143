/*
 * TLS client connector that sends through its superclass but catches any IOException from a send,
 * so callers of send never receive it.
 */
package com.calvomex.client.coap.tls;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;

import org.obnemex.coap.tls.client.SSLClientConnector;
import org.obnemex.coap.transport.TransportContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSLTcpClientTransportConnector extends SSLClientConnector
{
    private static final Logger LOG = LoggerFactory.getLogger(SSLTcpClientTransportConnector.class);

    public SSLTcpClientTransportConnector(InetSocketAddress remoteAddress, SSLContext sslContext)
    {
        super(remoteAddress, sslContext);
    }

    @Override
    public void send(byte[] data, int len, InetSocketAddress destinationAddress, TransportContext transContext) throws IOException
    {
        try {
            super.send(data, len, destinationAddress, transContext);
        } catch (IOException e) {
            // The failure is only logged at warn level; nothing is retried or rethrown here.
            LOG.warn("Exception while trying to send data.", e);
        }
    }
}
