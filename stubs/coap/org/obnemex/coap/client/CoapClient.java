/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.client;

import java.net.InetSocketAddress;
import java.util.concurrent.Future;

import org.obnemex.coap.CoapPacket;
import org.obnemex.coap.MessageType;
import org.obnemex.coap.Method;
import org.obnemex.coap.exception.CoapException;
import org.obnemex.coap.server.CoapServer;
import org.obnemex.coap.utils.FutureCallbackAdapter;

public class CoapClient {
    private final InetSocketAddress destination;
    private final CoapServer server;

    CoapClient(InetSocketAddress destination, CoapServer server) {
        this.destination = destination;
        this.server = server;
    }

    public CoapRequestBuilder resource(String uriPath) {
        return new CoapRequestBuilder(uriPath);
    }

    /**
     * A GET of one resource, non-confirmable unless con() is called.
     */
    public class CoapRequestBuilder {
        private final CoapPacket request;

        private CoapRequestBuilder(String uriPath) {
            request = new CoapPacket(Method.GET, MessageType.NonConfirmable, uriPath);
        }

        public CoapRequestBuilder con() {
            request.setMessageType(MessageType.Confirmable);
            return this;
        }

        /**
         * Sends the GET with Observe=0. The future gets the first response; later notifications go
         * to the listener, and so does a response that ends the observation.
         */
        public Future<CoapPacket> observe(ObservationListener listener) throws CoapException {
            if (!server.isRunning()) {
                throw new CoapException("CoAP server is not running");
            }
            request.headers().setObserve(0);
            FutureCallbackAdapter<CoapPacket> future = new FutureCallbackAdapter<>();
            server.observe(request, destination, listener, future);
            return future;
        }
    }
}
