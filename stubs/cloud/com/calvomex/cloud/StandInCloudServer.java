/*
 * Stand-in for the cloud CoAP server that the client registers with, which can't be had here (see
 * README.md). It does the server's side of what the client speaks, on the CoAP replacement in
 * stubs/coap, and nothing more: no accounts, no storage, no routing between devices.
 */
package com.calvomex.cloud;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.obnemex.coap.Code;
import org.obnemex.coap.CoapPacket;
import org.obnemex.coap.client.CoapClientBuilder;
import org.obnemex.coap.client.ObservationListener;
import org.obnemex.coap.exception.CoapCodeException;
import org.obnemex.coap.exception.CoapException;
import org.obnemex.coap.observe.AbstractObservableResource;
import org.obnemex.coap.observe.NotificationDeliveryListener;
import org.obnemex.coap.server.CoapExchange;
import org.obnemex.coap.server.CoapResource;
import org.obnemex.coap.server.CoapServer;
import org.obnemex.coap.server.CoapServerBuilder;
import org.obnemex.coap.tcp.CoapShimTransport;
import org.obnemex.coap.tcp.TCPClientConnector;
import org.obnemex.coap.transmission.SingleTimeout;
import org.obnemex.coap.transport.TransportConnector;
import org.obnemex.coap.udp.DatagramConnector;

/**
 * Serves registration (POST /rd?ep=UUID, DELETE of its location) and each device's command channel
 * (/cloud/command/UUID, observed by the device), observes the /notification of every device that
 * registers, and prints what devices send, one line each. Commands go to the device that registered
 * last. Over TCP and TLS each connection is an endpoint of its own; over UDP it listens on 127.0.0.2.
 */
public class StandInCloudServer {
    public static final String UDP_ADDRESS = "127.0.0.2";
    private static final int TIMEOUT = 30000;

    private final int port;
    private final SSLContext sslContext;
    private final boolean udp;
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
    private final List<CoapServer> endpoints = new CopyOnWriteArrayList<>();
    private final AtomicInteger registrations = new AtomicInteger();
    private final BlockingQueue<String> output = new LinkedBlockingQueue<>();
    private volatile boolean observeDevices = true;
    private volatile CommandChannel lastChannel;
    private ServerSocket serverSocket;

    /**
     * @param port       0 for any free port (TCP and TLS only)
     * @param sslContext TLS with this context, or plain TCP if null
     * @param udp        UDP on 127.0.0.2 instead of TCP
     */
    public StandInCloudServer(int port, SSLContext sslContext, boolean udp) {
        this.port = port;
        this.sslContext = sslContext;
        this.udp = udp;
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Usage: StandInCloudServer PORT [KEYSTORE PASSWORD] | --udp PORT");
            System.exit(2);
        }
        boolean udp = "--udp".equals(args[0]);
        int port = Integer.parseInt(args[udp ? 1 : 0]);
        SSLContext tls = !udp && args.length > 2 ? serverContext(new FileInputStream(args[1]), args[2]) : null;
        StandInCloudServer cloud = new StandInCloudServer(port, tls, udp);
        cloud.start();
        System.out.println("Stand-in cloud on " + (udp ? "UDP " + UDP_ADDRESS + ":" : tls != null ? "TLS port " : "TCP port ")
                + cloud.getPort() + ". Type a CloudCommand JSON line to send it to the device that registered last.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                try {
                    cloud.send(line.trim());
                } catch (CoapException e) {
                    cloud.print("not sent: " + e.getMessage());
                }
            }
        }
        cloud.stop();
    }

    /**
     * A server context from a key store (JKS or PKCS12) that holds the server's key.
     */
    public static SSLContext serverContext(InputStream keyStore, String password) throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = keyStore) {
            store.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    public void start() throws IOException {
        if (udp) {
            endpoint(new DatagramConnector(new InetSocketAddress(UDP_ADDRESS, port)));
            return;
        }
        serverSocket = sslContext == null ? new ServerSocket(port) : sslContext.getServerSocketFactory().createServerSocket(port);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket connection = serverSocket.accept();
                        endpoint(new CoapShimTransport(new TCPClientConnector(connection), Integer.MAX_VALUE));
                    }
                } catch (IOException e) {
                    // the server socket was closed
                }
            }
        }, "stand-in-cloud-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        for (CoapServer endpoint : endpoints) {
            endpoint.stop();
        }
        executor.shutdownNow();
    }

    public int getPort() {
        return serverSocket != null ? serverSocket.getLocalPort() : port;
    }

    /**
     * What it printed, a line each: "registered UUID", "observing UUID" once its /notification is
     * observed, "unregistered UUID", each JSON message a device sent, and the fate of each command.
     */
    public BlockingQueue<String> getOutput() {
        return output;
    }

    /**
     * Whether devices that register from now on get their /notification observed.
     */
    public void setObserveDevices(boolean observeDevices) {
        this.observeDevices = observeDevices;
    }

    /**
     * Sends a command as a notification on the command channel of the device that registered last.
     */
    public void send(String command) throws CoapException {
        CommandChannel channel = lastChannel;
        if (channel == null) {
            throw new CoapException("no device has registered");
        }
        channel.notifyChange(command.getBytes(StandardCharsets.UTF_8), (short) 50, null, null, new NotificationDeliveryListener() {
            @Override
            public void onSuccess(InetSocketAddress destinationAddress) {
                print("command acknowledged by " + destinationAddress);
            }

            @Override
            public void onFail(InetSocketAddress destinationAddress) {
                print("command not acknowledged by " + destinationAddress);
            }

            @Override
            public void onNoObservers() {
                print("command not sent: the device does not observe its command channel");
            }
        });
    }

    private void print(String line) {
        System.out.println(line);
        output.add(line);
    }

    private void endpoint(TransportConnector transport) throws IOException {
        CoapServer server = CoapServerBuilder.newBuilder().transport(transport)
                .executor(executor).scheduledExecutor(executor).timeout(new SingleTimeout(TIMEOUT)).build();
        server.addRequestHandler("/rd", new Directory(server));
        server.start();
        endpoints.add(server);
    }

    private class Directory extends CoapResource {
        private final CoapServer server;

        Directory(CoapServer server) {
            this.server = server;
        }

        @Override
        public void post(CoapExchange exchange) throws CoapCodeException {
            String query = exchange.getRequestHeaders().getUriQuery();
            if (query == null || !query.startsWith("ep=")) {
                throw new CoapCodeException(Code.C400_BAD_REQUEST);
            }
            final String endpointName = query.substring(3);
            String location = "/rd/" + registrations.incrementAndGet();
            CommandChannel channel = new CommandChannel(server);
            server.addRequestHandler("/cloud/command/" + endpointName, channel);
            server.addRequestHandler(location, new CoapResource() {
                @Override
                public void delete(CoapExchange exchange) {
                    exchange.setResponseCode(Code.C202_DELETED);
                    exchange.sendResponse();
                    print("unregistered " + endpointName);
                }
            });
            lastChannel = channel;

            CoapPacket response = exchange.getRequest().createResponse();
            response.setCode(Code.C201_CREATED);
            response.headers().setLocationPath(location);
            exchange.setResponse(response);
            exchange.sendResponse();
            print("registered " + endpointName);

            if (observeDevices) {
                try {
                    CoapClientBuilder.clientFor(exchange.getRemoteAddress(), server).resource("/notification").con().observe(new ObservationListener() {
                        @Override
                        public void onObservation(CoapPacket notification) {
                            print(notification.getPayloadString());
                        }

                        @Override
                        public void onTermination(CoapPacket notification) {
                            print("observation of " + endpointName + " ended: " + notification.getCode());
                        }
                    }).get(TIMEOUT, TimeUnit.MILLISECONDS);
                    print("observing " + endpointName);
                } catch (CoapException | InterruptedException | ExecutionException | TimeoutException e) {
                    print("could not observe " + endpointName + ": " + e.getMessage());
                }
            }
        }
    }

    /**
     * The channel a device observes for its commands.
     */
    private static class CommandChannel extends AbstractObservableResource {
        CommandChannel(CoapServer server) {
            super(server, true);
            setConNotifications(true);
        }

        @Override
        public void get(CoapExchange exchange) {
            CoapPacket response = exchange.getRequest().createResponse();
            response.setCode(Code.C205_CONTENT);
            response.headers().setObserve(exchange.getRequestHeaders().getObserve() != null ? 1 : null);
            exchange.setResponse(response);
            exchange.sendResponse();
        }
    }
}
