package com.calvomex.client;

import com.calvomex.client.coap.CoapConnector;
import com.calvomex.client.coap.DownstreamTranslator;
import com.calvomex.device.Device;
import com.zebra.zase.edge.message.domain.SourceUUID;
import com.zebra.zase.edge.util.security.GlobalSSLContext;
import com.zebra.zase.edge.util.security.LocalSSLContext;
import com.zebra.zase.edge.util.security.SSLContextProvider;

import io.netty.util.concurrent.DefaultThreadFactory;

import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Do not use this. Call Client directly.
 */
public enum ClientSingleton implements ClientProperties,ClientOperations {
    /**
     * An enum with one constant gives one instance per class loader, and that instance is created
     * lazily and safely across threads.
     */
    INSTANCE;

    private static final int THREAD_POOL_SIZE = 5;
    private final ReentrantLock stateLock = new ReentrantLock();

    private volatile CoapConnector connector;
    private ScheduledExecutorService service;

    public void start(Properties customConnectionProperties, Device clientListener, String deviceType, String deviceSerialNumber) throws ClientException {
        // Start and stop share this lock, so the connector check and its assignment cannot
        // interleave between threads.
        INSTANCE.stateLock.lock();
        try {
            // A non-null connector marks the client as started. Stop clears it, and only then can
            // start succeed again.
            if (INSTANCE.connector != null) {
                throw new ClientException(ClientErrorCode.CLIENT_ALREADY_CONNECTED
                        , "Client already connected.  Stop() before trying to Start() again.");
            } else if (deviceType == null || deviceSerialNumber == null) {
                throw new ClientException(ClientErrorCode.CLIENT_MISCONFIGURED
                        , "Device Type and Serial Number cannot be null.");
            } else if (clientListener == null) {
                throw new ClientException(ClientErrorCode.CLIENT_MISCONFIGURED
                        , "Passed ClientListener must not be null.");
            } else {
                SSLContextProvider sslContextProvider = null;
                // Works on a copy, so the caller's Properties object is never changed and null can
                // stand for "all defaults".
                Properties finalProps = new Properties();

                if (customConnectionProperties != null) {
                    finalProps.putAll(customConnectionProperties);
                }

                // SSL is on unless the value parses as false. parseBoolean accepts only "true",
                // ignoring case, so a value such as "yes" also turns SSL off.
                if (Boolean.parseBoolean(finalProps.getProperty("client.use.ssl", "true"))) {
                    String sslProtocol = finalProps.getProperty("client.use.ssl.protocol", "TLSv1.2");

                    // Global SSL context is the default; a local one is used only when explicitly disabled.
                    if (Boolean.parseBoolean(finalProps.getProperty("client.use.ssl.global", "true"))) {
                        sslContextProvider = new GlobalSSLContext(sslProtocol);
                    } else {
                        sslContextProvider = new LocalSSLContext(sslProtocol, "password", false);
                    }
                }

                // Integer.parseInt throws NumberFormatException for a non-numeric port or timeout.
                // The exception passes out of start before any pool is built, and connector stays null.
                int port = Integer.parseInt(finalProps.getProperty("server.port", "5684"));
                int timeout = Integer.parseInt(finalProps.getProperty("client.timeout", Integer.toString(CoapConnector.DEFAULT_COAP_CON_TIMEOUT)));

                // A new pool is built for each start because stop shuts the old one down with
                // shutdownNow, and a shut-down executor cannot be reused.
                INSTANCE.service = Executors.newScheduledThreadPool(THREAD_POOL_SIZE, new DefaultThreadFactory("coapResourcePool"));

                INSTANCE.connector = new CoapConnector(
                        new DownstreamTranslator(clientListener)
                        , SourceUUID.getUuidFromSource(deviceType, deviceSerialNumber)
                        , finalProps.getProperty("server.address", "iot-cloud.example")
                        , port
                        , true, INSTANCE.service, sslContextProvider
                        , CoapConnector.DEFAULT_REGISTRATION_TIMEOUT
                        , timeout);

                // Blocks until registration succeeds or a stop is requested, while this lock is
                // still held; stop therefore stops the connector before it waits for the lock.
                INSTANCE.connector.start();
            }
        } finally {
            INSTANCE.stateLock.unlock();
        }
    }

    public void stop() {
        // Stopping a connector twice does no harm, and this ends a start that cannot register.
        CoapConnector started = INSTANCE.connector;
        if (started != null) {
            started.stop();
        }
            INSTANCE.stateLock.lock();
        try {
            if (INSTANCE.connector != null) {
                // The connector is stopped before its executor so that unregistration can still
                // run its CoAP exchange on live threads.
                INSTANCE.connector.stop();
                INSTANCE.connector = null;
                INSTANCE.service.shutdownNow();
                INSTANCE.service = null;
            }
        } finally {
            INSTANCE.stateLock.unlock();
        }
    }
}
