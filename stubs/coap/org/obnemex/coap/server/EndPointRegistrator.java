/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.server;

import java.net.InetSocketAddress;

import org.obnemex.coap.Code;
import org.obnemex.coap.CoapPacket;
import org.obnemex.coap.MessageType;
import org.obnemex.coap.Method;
import org.obnemex.coap.exception.CoapCodeException;
import org.obnemex.coap.utils.Callback;

/**
 * Registers an endpoint name with a resource directory: POST /rd?ep=NAME with the link format of
 * the server's resources, answered 2.01 with the Location-Path that a DELETE later removes.
 */
public class EndPointRegistrator {
    public enum RegistrationState {
        UNREGISTERED, REGISTERING, REGISTERED, UNREGISTERING
    }

    private final CoapServer server;
    private final InetSocketAddress directoryAddress;
    private final String endpointName;
    private volatile RegistrationState state = RegistrationState.UNREGISTERED;
    private volatile String location;

    public EndPointRegistrator(CoapServer server, InetSocketAddress directoryAddress, String endpointName) {
        this.server = server;
        this.directoryAddress = directoryAddress;
        this.endpointName = endpointName;
    }

    public RegistrationState getState() {
        return state;
    }

    public void register(Callback<RegistrationState> callback) {
        CoapPacket request = new CoapPacket(Method.POST, MessageType.Confirmable, "/rd");
        request.headers().setUriQuery("ep=" + endpointName);
        request.headers().setContentFormat((short) 40);
        request.setPayload(server.getLinkFormat());
        send(request, RegistrationState.REGISTERING, Code.C201_CREATED, RegistrationState.REGISTERED, callback);
    }

    public void unregister(Callback<RegistrationState> callback) {
        send(new CoapPacket(Method.DELETE, MessageType.Confirmable, location), RegistrationState.UNREGISTERING, Code.C202_DELETED, RegistrationState.UNREGISTERED, callback);
    }

    private void send(CoapPacket request, RegistrationState during, final Code expected, final RegistrationState after, final Callback<RegistrationState> callback) {
        state = during;
        server.makeRequest(request, directoryAddress, new Callback<CoapPacket>() {
            @Override
            public void call(CoapPacket response) {
                if (response.getCode() != expected) {
                    callException(new CoapCodeException(response.getCode()));
                    return;
                }
                location = after == RegistrationState.REGISTERED ? response.headers().getLocationPath() : null;
                state = after;
                callback.call(after);
            }

            @Override
            public void callException(Exception ex) {
                state = RegistrationState.UNREGISTERED;
                callback.callException(ex);
            }
        });
    }
}
