package com.calvomex.client.coap;

import com.calvomex.client.coap.notification.CoapNotificationResource;
import com.calvomex.client.coap.tls.SSLTcpClientTransportConnector;
import com.zebra.zase.edge.util.security.SSLContextProvider;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.LogManager;

import org.obnemex.coap.CoapPacket;
import org.obnemex.coap.client.CoapClient;
import org.obnemex.coap.client.CoapClientBuilder;
import org.obnemex.coap.client.ObservationListener;
import org.obnemex.coap.exception.CoapException;
import org.obnemex.coap.server.CoapServer;
import org.obnemex.coap.server.CoapServerBuilder;
import org.obnemex.coap.server.EndPointRegistrator;
import org.obnemex.coap.tcp.CoapShimTransport;
import org.obnemex.coap.tcp.TCPClientConnector;
import org.obnemex.coap.transmission.SingleTimeout;
import org.obnemex.coap.transport.TransportConnector;
import org.obnemex.coap.utils.FutureCallbackAdapter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.bridge.SLF4JBridgeHandler;

/**
 * Owns one CoAP server, transport and registration at a time, and keeps rebuilding them until the
 * UUID is registered with the cloud server. All state changes go through connectionLock.
 */
public class CoapConnector {
    //
    // Logger is the SLF4J wrapper interface. You have to
    // add the adapter of your choice as dependency, e.g.
    // slf4j-log4j12
    //
    private static final Logger LOGGER = LoggerFactory.getLogger(CoapConnector.class);

    /**
     * Prefix for resource that will receive messages destined for THIS client. Appended with UUID.
     */
    public static final String CLOUD_COMMAND_PREFIX = "/cloud/command/";

    /**
     * The base path of this device, at which it will respond to device originating messages
     */
    public static final String NOTIFICATION_BASE_PATH = "/notification";

    /**
     * Used together with DEFAULT_REGISTRATION_TIMEOUT_UNIT. For example, 30000 milliseconds is 30
     * seconds for both register and unregister waits.
     */
    public static final long DEFAULT_REGISTRATION_TIMEOUT = 30000L;
    public static final TimeUnit DEFAULT_REGISTRATION_TIMEOUT_UNIT = TimeUnit.MILLISECONDS;

    /**
     * Milliseconds
     */
    public static final int DEFAULT_COAP_CON_TIMEOUT = 30000;

    public static final int DEFAULT_PORT = 5683;

    // This lock manages all state changes [start,stop,reconnect] to this connector.
    private final ReentrantLock connectionLock = new ReentrantLock();

    // The stopCallsPending count is used by reconnect
    private final AtomicInteger stopCallsPending = new AtomicInteger();

    private final boolean useTcp;    // tcp/udp
    private final ScheduledExecutorService coapClientExecutorThreadPool;
    private final CoapListener listener;
    private final long coapRegistrationTimeout;
    private final int coapConTimeout;
    private final SSLContextProvider sslContext;
    private final String uuid;
    private final String cloudCoapAddress;
    private final int cloudCoapPort;

    // The local notification resource, server and registrator of the current connection
    private CoapNotificationResource observableResourceInstance;
    private CoapServer server;
    private EndPointRegistrator registrator;

    private TransportConnector clientConnector;

    static {
        // Resetting the LogManager removes every existing java.util.logging handler in the JVM.
        // Then the bridge sends the CoAP library's JUL output to SLF4J.
        LogManager.getLogManager().reset();
        SLF4JBridgeHandler.install();

        Logger LOG = LoggerFactory.getLogger("org.obnemex.coap");

        java.util.logging.Logger jlog = java.util.logging.Logger.getLogger("org.obnemex.coap");

        // Maps the SLF4J level to a JUL level so the library does not build records SLF4J would
        // drop. Checks run from most to least verbose, and the first enabled level wins.
        if (LOG.isTraceEnabled()) {
            jlog.setLevel(Level.FINEST);
        } else if (LOG.isDebugEnabled()) {
            jlog.setLevel(Level.FINER);
        } else if (LOG.isInfoEnabled()) {
            jlog.setLevel(Level.FINE);
        } else if (LOG.isWarnEnabled()) {
            jlog.setLevel(Level.WARNING);
        } else if (LOG.isErrorEnabled()) {
            jlog.setLevel(Level.SEVERE);
        }
    }

    /**
     * @param uuid                    UUID to use when registering with a CoAP Server
     * @param cloudCoapAddress        CoAP server to register with
     * @param useTcp                  True to use TCP, false to use UDP
     * @param coapClientExecutorPool       The shared thread pool for all coap clients
     * @param sslContext              SSLContextProvider to use. No SSL is used if null.
     */
    public CoapConnector(CoapListener listener, String uuid, String cloudCoapAddress, boolean useTcp,
            ScheduledExecutorService coapClientExecutorPool, SSLContextProvider sslContext) {
        this(listener, uuid, cloudCoapAddress, DEFAULT_PORT, useTcp, coapClientExecutorPool, sslContext,
                DEFAULT_REGISTRATION_TIMEOUT, DEFAULT_COAP_CON_TIMEOUT);
    }

    /**
     * @param uuid                    UUID to use when registering with a CoAP Server
     * @param cloudCoapAddress        CoAP server to register with
     * @param cloudCoapPort           Port of the service to register and connect with (e.g. 5683)
     * @param useTcp                  True to use TCP, false to use UDP
     * @param coapClientExecutorPool       The shared thread pool for all coap clients
     * @param sslContext              SSLContextProvider to use. No SSL is used if null.
     * @param coapRegistrationTimeout Milliseconds registration is allowed to take before timing out.
     * @param coapConTimeout           Milliseconds until the CoAP server gives up
     */
    public CoapConnector(CoapListener listener, String uuid, String cloudCoapAddress, int cloudCoapPort, boolean useTcp,
                         ScheduledExecutorService coapClientExecutorPool, SSLContextProvider sslContext,
                         long coapRegistrationTimeout, int coapConTimeout) {
        this.cloudCoapAddress = cloudCoapAddress;
        this.cloudCoapPort = cloudCoapPort;
        this.coapClientExecutorThreadPool = coapClientExecutorPool;
        this.sslContext = sslContext;
        this.coapRegistrationTimeout = coapRegistrationTimeout;
        this.coapConTimeout = coapConTimeout;
        this.listener = listener;
        this.uuid = uuid;
        this.useTcp = useTcp;

    }

    /**
     * Returns null whenever no server is running, because stopServer clears the resource.
     */
    CoapSender getCoapMessageSender() {
        return observableResourceInstance;
    }

    CoapListener getCoapMessageListener() {
        return listener;
    }


    public boolean isUsingSsl() {
        return sslContext != null;
    }

    /**
     * Starts the connector, creates a local server instance and registers the UUID with the configured cloud address
     */
    public void start() throws IllegalStateException {
        connectionLock.lock();
        try {
            // Started means a server object exists. A failed start that never built a server
            // therefore still counts as not started.
            if (isStarted()) {
                throw new IllegalStateException("CoAP connector is already started. Stop the connector before attempting to start it again.");
            } else {
                reconnectUnsafe();
            }
        } finally {
            connectionLock.unlock();
        }
    }

    /**
     * Replaces server, clientConnector and observableResourceInstance. The caller must already
     * have called stopServer so the old ones are released.
     */
    protected boolean startServer(InetSocketAddress serverAddress) {
        //
        // Using the builder of the CoapServerBuilder class to create a new instance of a
        // CoAP server.
        CoapServerBuilder coapServerBuilder = CoapServerBuilder.newBuilder();

        if (useTcp) {
            if (isUsingSsl()) {
                LOGGER.info("Protocol TCP-SSL");
                // The SSL connector gets the server address itself, while the plain TCP connector
                // is created without one.
                clientConnector = new SSLTcpClientTransportConnector(serverAddress, sslContext.getSSLContext());
            } else {
                LOGGER.info("Protocol TCP");
                clientConnector = new TCPClientConnector();
            }

            // Integer.MAX_VALUE sets the shim's limit as high as an int allows.
            coapServerBuilder.transport(new CoapShimTransport(clientConnector, Integer.MAX_VALUE));
        } else {
            //
            // UDP transport on the server's port number
            coapServerBuilder.transport(serverAddress.getPort());
            LOGGER.info("Protocol UDP");
        }


        // Sets the executor that will handle the (asynchronous) CoAP processing.
        coapServerBuilder
                .executor(coapClientExecutorThreadPool)
                // This will be the scheduledExecutor for default retransmission.
                .scheduledExecutor(coapClientExecutorThreadPool)
                // Set the default timeout
                .timeout(new SingleTimeout(coapConTimeout))
                        //
                        // No block size, so block-wise transfer is not used
                .blockSize(null);

        // Builds the new instance of the CoAP server
        this.server = coapServerBuilder.build();

        //Create new class instance for notification resource
        observableResourceInstance = new CoapNotificationResource(this, server);

        // Add Handlers to server
        this.server.addRequestHandler(NOTIFICATION_BASE_PATH, observableResourceInstance);
        // Expose the CoRE link format resource listing (cf. RFC 6690).
        this.server.addRequestHandler("/.well-known/core", this.server.getResourceLinkResource());

        try {
            //start server
            this.server.start();

            LOGGER.info("CoAP Server started. Connected to '" + serverAddress + "'");
        } catch (IllegalStateException ex) {
            LOGGER.error("CoAP Server failed to connect to '" + serverAddress + "'", ex);
            return false;
        } catch (IOException ex) {
            LOGGER.error("CoAP Server failed to connect to '" + serverAddress + "'", ex);
            return false;
        }

        // Returns false if start returned normally but the server is not running, and the
        // reconnect loop then tries again.
        return this.server.isRunning();
    }

    public void tryReconnect() {
        // tryLock returns at once if another thread holds the lock, so the request is dropped
        // rather than queued behind a running reconnect.
        if (connectionLock.tryLock()) {
            try {
                if (connectionLock.getHoldCount() > 1) {
                    // re-entered from a reconnect already running on this thread, then stop
                    stopServer();
                } else {
                    reconnectUnsafe();
                }
            } finally {
                connectionLock.unlock();
            }
        }
    }

    public void reconnect() throws IllegalStateException {
        connectionLock.lock();
        try {
            if (!isStarted()) {
                throw new IllegalStateException("CoAP connector has not been started. Call start before attempting to reconnect.");
            } else {
                reconnectUnsafe();
            }
        } finally {
            connectionLock.unlock();
        }
    }

    protected void reconnectUnsafe() {
        // Returns early when a stop is pending, so a stop that is waiting for the lock gets it.
        if (isStopping()) {
            return;
        }

        LOGGER.info("Reconnect started");

        boolean registered = false;

        // Loops until registered. The only other exits are the isStopping checks, so an
        // unreachable server keeps this thread retrying.
        while (!registered) {
            // Listeners are told "disconnected" at the start of every attempt, including the first
            // one.
            listener.onCoapDisconnected();

            InetSocketAddress serverAddress = new InetSocketAddress(cloudCoapAddress, cloudCoapPort);

            LOGGER.info("Reconnecting to '" + serverAddress + "'");

            // stop server and registrator & also set these to  null so they can be reset.
            stopServer();
            // Start the server and connect
            if (isStopping()) {
                break;// we have been stopped
            }

            // A failed start skips registration and retries at once, with no delay between
            // attempts.
            if (!startServer(serverAddress)) {
                continue;
            }

            // Register the UUID for this server with the provided registry address
            if (isStopping()) {
                break;// we have been stopped
            }

            registered = register(serverAddress);
        }
    }

    /**
     * Will register the uuid for this server with the server at serverAddress.
     * Will also start observing the observation path.
     *
     * @param serverAddress The address of the Remote Server
     */
    protected boolean register(InetSocketAddress serverAddress) {
        LOGGER.info("Registering");

        String uuid = getUUID();
        // After stopServer the registrator is always null, so a new one is bound to the new
        // server. It is reused only when register runs again without a server reset.
        if (registrator == null) {
            LOGGER.debug("Creating new registrator.");
            LOGGER.debug("End point name is " + getUUID());
            registrator = new EndPointRegistrator(server, serverAddress, uuid);

        } else {
            LOGGER.debug("Reusing old registrator.");
        }

        FutureCallbackAdapter<EndPointRegistrator.RegistrationState> callback = new FutureCallbackAdapter<>();
        EndPointRegistrator.RegistrationState result = null;

        long start = System.currentTimeMillis();

        registrator.register(callback);
        try {
            // On timeout, interruption or failure, result stays null and the attempt counts as
            // unregistered.
            result = callback.get(coapRegistrationTimeout, DEFAULT_REGISTRATION_TIMEOUT_UNIT);
            LOGGER.info("Register request completed in " + (System.currentTimeMillis() - start) + "ms. Registration state '" + result + "'");
        } catch (Exception ex) {
            LOGGER.error("CoAP registration failed in " + (System.currentTimeMillis() - start) + "ms.", ex);
        }

        if (EndPointRegistrator.RegistrationState.REGISTERED.equals(result)) {
            // Listeners are notified before observation starts, so they may send messages before
            // any downstream command has arrived.
            listener.onCoapConnected(getCoapMessageSender());

            // Returning false here leads reconnectUnsafe to rebuild the server and register again.
            if (server.isRunning()) {
                //
                // Observe the command resource for this UUID on the CoAP server
                final String observationPath = getObservationPath();

                CoapClient client = CoapClientBuilder.clientFor(serverAddress, server);

                LOGGER.info("Starting observation '" + observationPath + "'");

                try {
                    Future<CoapPacket> obsFuture = client.resource(observationPath).con().observe(new ObservationListener() {
                        //
                        // onTermination() gets called when the observation is terminated
                        //
                        @Override
                        public void onTermination(CoapPacket obsCoapPacket) throws CoapException {
                            LOGGER.info("Termination was call with packet: " + obsCoapPacket);
                        }

                        //
                        // onObservation() gets called when the observed resource has changed
                        //
                        @Override
                        public void onObservation(CoapPacket obsCoapPacket) throws CoapException {
                            LOGGER.info("Observation '" + observationPath + "' received a packet '" + obsCoapPacket + "'");

                            listener.onCoapEdgeMessage(obsCoapPacket.getPayloadString());
                        }
                    });

                    // Waits without a timeout while the connection lock is held. A failure to
                    // observe still counts as registered, and only upstream traffic works.
                    obsFuture.get();

                    LOGGER.info("Observation started on '" + observationPath + "'");
                } catch (CoapException cce) {
                    LOGGER.error("Observation failed to start on '" + observationPath + "'. Only upstream communication will be possible.", cce);
                } catch (InterruptedException e) {
                    LOGGER.error("Observation failed to start on '" + observationPath + "'. Only upstream communication will be possible.", e);
                } catch (ExecutionException e) {
                    LOGGER.error("Observation failed to start on '" + observationPath + "'. Only upstream communication will be possible.", e);
                }
            } else {
                return false;
            }

            return true;
        } else {
            return false;
        }

    }

    /**
     * Does nothing unless the registrator reports REGISTERED.
     */
    protected void unRegister() {
        // Remove any prior registrations of this UUID
        if (isRegistered()) {
            LOGGER.debug("Removing registration");

            FutureCallbackAdapter<EndPointRegistrator.RegistrationState> callback = new FutureCallbackAdapter<>();
            registrator.unregister(callback);


            try {
                callback.get(coapRegistrationTimeout, DEFAULT_REGISTRATION_TIMEOUT_UNIT);
                LOGGER.info("Registration removed. Registation state '" + registrator.getState() + "'");
            } catch (Exception ex) {
                LOGGER.error("Failed to remove registration.", ex);
                // Dropping the registrator makes register build a new one next time.
                registrator = null;
            }
        }
    }

    /**
     * Will stop all local processing and unregister from the CoAP server
     */
    public void stop() {
        // Raised before taking the lock so that a reconnect loop holding the lock sees isStopping
        // and exits, which lets this call get the lock.
        stopCallsPending.incrementAndGet();
        connectionLock.lock();

        try {
            //
            // Stop the server, wait for everything to stop and remove registration
            listener.onCoapDisconnected();

            unRegister();

            stopServer();

            LOGGER.info("Stopped");

            // Only after this do reconnects run again, so a stop followed by start must wait until
            // this line.
            stopCallsPending.decrementAndGet();
        } finally {
            connectionLock.unlock();
        }
    }

    protected boolean isStopping() {
        return stopCallsPending.get() > 0;
    }

    protected boolean isStarted() {
        return server != null;
    }

    protected boolean isRegistered() {
        return registrator != null && EndPointRegistrator.RegistrationState.REGISTERED.equals(registrator.getState());
    }

    /**
     * Always ends with every connection field set to null, which is what isStarted relies on, even
     * if the server was never running.
     */
    protected void stopServer() {
        if (isRunning()) {
            this.server.stop();
        } else {
            // Server is not running, so stop the client connector directly.
            if (clientConnector != null) {
                try {
                    clientConnector.stop();
                } catch (Exception e) {
                    LOGGER.warn("Exception with message '" + e.getMessage() + "' thrown while trying to stop client connector. Probably harmless, ignoring...");
                }
            }
        }

        registrator = null;
        clientConnector = null;
        server = null;
        observableResourceInstance = null;
    }

    protected boolean isRunning() {
        return server != null && this.server.isRunning();
    }

    protected boolean hasObservers() {
        return observableResourceInstance != null && !observableResourceInstance.hasNoObservers();
    }

    /**
     * Needs all three conditions: a running server, a REGISTERED state and at least one observer
     * on the notification resource.
     */
    protected boolean isOperational() {
        return isRunning() && isRegistered() && hasObservers();
    }

    protected String getUUID() {
        return uuid;
    }

    /**
     * @return the path to the observable for this UUID at the CoAP server
     */
    protected String getObservationPath() {
        // For example, uuid "abc" gives "/cloud/command/abc".
        return CLOUD_COMMAND_PREFIX + uuid;
    }

    /**
     * @return the base path of the local notification resource
     */
    protected String getNotificationPath() {
        return NOTIFICATION_BASE_PATH;
    }
}
