/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap.server;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.obnemex.coap.Code;
import org.obnemex.coap.CoapPacket;
import org.obnemex.coap.MessageType;
import org.obnemex.coap.client.ObservationListener;
import org.obnemex.coap.exception.CoapCodeException;
import org.obnemex.coap.exception.CoapException;
import org.obnemex.coap.exception.CoapTimeoutException;
import org.obnemex.coap.transport.TransportConnector;
import org.obnemex.coap.utils.Callback;

/**
 * A CoAP endpoint on one transport: it serves requests to the resources added to it, and sends
 * requests and notifications of its own, matching ACKs and RSTs by message id and responses by
 * token. Everything received is handled on the executor, never on the thread that reads the socket.
 */
public class CoapServer {
    private static final Logger LOG = Logger.getLogger(CoapServer.class.getName());

    private final TransportConnector transport;
    private final Executor executor;
    private final ScheduledExecutorService scheduledExecutor;
    private final int timeout;
    private final Map<String, CoapResource> handlers = new ConcurrentSkipListMap<>();
    private final Map<Integer, Exchange> waitingForAck = new ConcurrentHashMap<>();
    private final Map<String, Exchange> waitingForResponse = new ConcurrentHashMap<>();
    private final Map<String, ObservationListener> observations = new ConcurrentHashMap<>();
    private final AtomicInteger messageIds = new AtomicInteger(new Random().nextInt());
    private final AtomicInteger tokens = new AtomicInteger(new Random().nextInt());
    private volatile boolean running;

    /**
     * Notifications and separate responses are handled one at a time, in the order they came, so
     * that a listener hears them in that order.
     */
    private final Executor notificationLane = new Executor() {
        private final Queue<Runnable> tasks = new ArrayDeque<>();
        private Runnable active;

        @Override
        public synchronized void execute(final Runnable task) {
            tasks.add(new Runnable() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        next();
                    }
                }
            });
            if (active == null) {
                next();
            }
        }

        private synchronized void next() {
            active = tasks.poll();
            if (active != null) {
                executor.execute(active);
            }
        }
    };

    CoapServer(TransportConnector transport, Executor executor, ScheduledExecutorService scheduledExecutor, int timeout) {
        this.transport = transport;
        this.executor = executor;
        this.scheduledExecutor = scheduledExecutor;
        this.timeout = timeout;
    }

    public void addRequestHandler(String path, CoapResource handler) {
        handlers.put(path, handler);
    }

    /**
     * A resource that answers GET with the link format of the others.
     */
    public CoapResource getResourceLinkResource() {
        return new CoapResource() {
            @Override
            public void get(CoapExchange exchange) {
                CoapPacket response = exchange.getRequest().createResponse();
                response.setCode(Code.C205_CONTENT);
                response.headers().setContentFormat((short) 40);
                response.setPayload(getLinkFormat());
                exchange.setResponse(response);
                exchange.sendResponse();
            }
        };
    }

    String getLinkFormat() {
        StringBuilder links = new StringBuilder();
        for (Map.Entry<String, CoapResource> handler : handlers.entrySet()) {
            if (!handler.getKey().startsWith("/.well-known/")) {
                links.append(links.length() > 0 ? "," : "").append(handler.getValue().getLink().toString(handler.getKey()));
            }
        }
        return links.toString();
    }

    public synchronized void start() throws IOException {
        if (running) {
            throw new IllegalStateException("CoAP server is already running");
        }
        transport.setReceiver(new TransportConnector.Receiver() {
            @Override
            public void onReceive(byte[] data, int length, InetSocketAddress sender) {
                receive(data, length, sender);
            }
        });
        // Running before the transport starts: what it receives at once is handled as running.
        running = true;
        try {
            transport.start();
        } catch (IOException | RuntimeException e) {
            running = false;
            throw e;
        }
    }

    /**
     * Closes the transport; what still waits for an ACK or a response fails at once.
     */
    public void stop() {
        running = false;
        transport.stop();
        for (Exchange exchange : new ArrayList<>(waitingForResponse.values())) {
            fail(exchange, new CoapException("CoAP server stopped"));
        }
        for (Exchange exchange : new ArrayList<>(waitingForAck.values())) {
            fail(exchange, new CoapException("CoAP server stopped"));
        }
        observations.clear();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Sends a request or a notification and follows it: the callback gets the response of a
     * request, the ACK of any other confirmable message, or the message itself once a
     * non-confirmable one is sent; and an exception on RST, timeout or a failed send.
     */
    public void makeRequest(CoapPacket packet, InetSocketAddress destination, Callback<CoapPacket> callback) {
        transmit(packet, destination, callback, null);
    }

    /**
     * Sends a request with Observe and gives later notifications with its token to the listener.
     */
    public void observe(CoapPacket request, InetSocketAddress destination, ObservationListener listener, Callback<CoapPacket> callback) {
        transmit(request, destination, callback, listener);
    }

    /**
     * Sends a message without following it.
     */
    void send(CoapPacket packet, InetSocketAddress destination) {
        try {
            write(packet, destination);
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Failed to send " + packet + " to " + destination, e);
        }
    }

    private void write(CoapPacket packet, InetSocketAddress destination) throws IOException {
        if (packet.getMessageId() < 0) {
            packet.setMessageId(messageIds.incrementAndGet() & 0xFFFF);
        }
        byte[] data = packet.toByteArray();
        transport.send(data, data.length, destination, null);
        LOG.fine("Sent " + packet + " to " + destination);
    }

    private void transmit(CoapPacket packet, InetSocketAddress destination, Callback<CoapPacket> callback, ObservationListener listener) {
        if (packet.isRequest() && packet.getToken().length == 0) {
            packet.setToken(ByteBuffer.allocate(4).putInt(tokens.incrementAndGet()).array());
        }
        final Exchange exchange = new Exchange(packet, callback, listener);
        if (listener != null) {
            observations.put(exchange.key, listener);
        }
        if (packet.getMessageType() == MessageType.Confirmable) {
            packet.setMessageId(messageIds.incrementAndGet() & 0xFFFF);
            waitingForAck.put(packet.getMessageId(), exchange);
        }
        if (packet.isRequest()) {
            waitingForResponse.put(exchange.key, exchange);
        }
        try {
            if (!running) {
                throw new CoapException("CoAP server is not running");
            }
            exchange.timer = scheduledExecutor.schedule(new Runnable() {
                @Override
                public void run() {
                    fail(exchange, new CoapTimeoutException());
                }
            }, timeout, TimeUnit.MILLISECONDS);
            write(packet, destination);
        } catch (IOException | CoapException | RejectedExecutionException e) {
            fail(exchange, e);
            return;
        }
        if (packet.getMessageType() != MessageType.Confirmable && !packet.isRequest()) {
            complete(exchange, packet);
        }
    }

    private void receive(byte[] data, int length, final InetSocketAddress sender) {
        final CoapPacket packet;
        try {
            packet = CoapPacket.read(data, length);
        } catch (CoapException e) {
            LOG.warning("Dropped a message from " + sender + ": " + e.getMessage());
            return;
        }
        LOG.fine("Received " + packet + " from " + sender);
        boolean notification = !packet.isRequest() && packet.getCode() != null
                && (packet.getMessageType() == MessageType.Confirmable || packet.getMessageType() == MessageType.NonConfirmable);
        try {
            (notification ? notificationLane : executor).execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        handle(packet, sender);
                    } catch (RuntimeException e) {
                        LOG.log(Level.WARNING, "Handling " + packet + " failed", e);
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            LOG.fine("Dropped " + packet + ": the executor is shut down");
        }
    }

    private void handle(CoapPacket packet, InetSocketAddress sender) {
        MessageType type = packet.getMessageType();
        if (type == MessageType.Acknowledgement || type == MessageType.Reset) {
            Exchange exchange = waitingForAck.remove(packet.getMessageId());
            if (exchange == null) {
                return;
            }
            if (type == MessageType.Reset) {
                fail(exchange, new CoapException("Reset by " + sender));
            } else if (packet.getCode() != null || !exchange.packet.isRequest()) {
                complete(exchange, packet);
            }
            // An empty ACK of a request: its response follows on its own.
        } else if (packet.isRequest()) {
            handleRequest(new CoapExchange(this, packet, sender));
        } else if (packet.getCode() == null) {
            send(packet.createEmpty(MessageType.Reset), sender);
        } else {
            String key = CoapPacket.hex(packet.getToken());
            Exchange exchange = waitingForResponse.get(key);
            ObservationListener listener = observations.get(key);
            if (type == MessageType.Confirmable) {
                send(packet.createEmpty(exchange == null && listener == null ? MessageType.Reset : MessageType.Acknowledgement), sender);
            }
            if (exchange != null) {
                complete(exchange, packet);
            } else if (listener != null) {
                notifyObserver(key, listener, packet);
            }
        }
    }

    private void handleRequest(CoapExchange exchange) {
        String path = exchange.getRequestHeaders().getUriPath();
        CoapResource handler = handlers.get(path == null ? "/" : path);
        try {
            if (handler == null) {
                throw new CoapCodeException(Code.C404_NOT_FOUND);
            }
            handler.handle(exchange);
        } catch (CoapCodeException e) {
            sendError(exchange, e.getCode());
        } catch (CoapException | RuntimeException e) {
            LOG.log(Level.WARNING, "Handling " + exchange.getRequest() + " failed", e);
            sendError(exchange, Code.C500_INTERNAL_SERVER_ERROR);
        }
    }

    private static void sendError(CoapExchange exchange, Code code) {
        exchange.setResponse(null);
        exchange.setResponseCode(code);
        exchange.sendResponse();
    }

    private void notifyObserver(String key, ObservationListener listener, CoapPacket notification) {
        try {
            if (notification.getCode().isSuccess() && notification.headers().getObserve() != null) {
                listener.onObservation(notification);
            } else {
                observations.remove(key);
                listener.onTermination(notification);
            }
        } catch (CoapException e) {
            LOG.log(Level.WARNING, "Observation listener failed on " + notification, e);
        }
    }

    private boolean finish(Exchange exchange) {
        if (!exchange.done.compareAndSet(false, true)) {
            return false;
        }
        waitingForAck.remove(exchange.packet.getMessageId(), exchange);
        waitingForResponse.remove(exchange.key, exchange);
        if (exchange.timer != null) {
            exchange.timer.cancel(false);
        }
        return true;
    }

    private void complete(Exchange exchange, CoapPacket response) {
        if (finish(exchange)) {
            // The first response of an observation carries no notification; one that ends it is
            // told to the listener.
            if (exchange.listener != null && !(response.getCode().isSuccess() && response.headers().getObserve() != null)) {
                notifyObserver(exchange.key, exchange.listener, response);
            }
            exchange.callback.call(response);
        }
    }

    private void fail(Exchange exchange, Exception cause) {
        if (finish(exchange)) {
            if (exchange.listener != null) {
                observations.remove(exchange.key);
            }
            exchange.callback.callException(cause);
        }
    }

    private static final class Exchange {
        private final CoapPacket packet;
        private final String key;
        private final Callback<CoapPacket> callback;
        private final ObservationListener listener;
        private final AtomicBoolean done = new AtomicBoolean();
        private volatile ScheduledFuture<?> timer;

        private Exchange(CoapPacket packet, Callback<CoapPacket> callback, ObservationListener listener) {
            this.packet = packet;
            this.key = CoapPacket.hex(packet.getToken());
            this.callback = callback;
            this.listener = listener;
        }
    }
}
