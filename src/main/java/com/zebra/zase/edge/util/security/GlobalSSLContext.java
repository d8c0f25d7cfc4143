package com.zebra.zase.edge.util.security;

import javax.net.ssl.SSLContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides an SSLContext that is configured to use the system-wide Java security config (in JAVA_HOME/lib/security/java.security).
 * <p/>
 * This is essentially a wrapper for "standard" SSLContext initialization.
 *
 */
public class GlobalSSLContext implements SSLContextProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(GlobalSSLContext.class);

	private final String protocol;

	private SSLContext sslContext;

	/**
	 * @param protocol the SSL/TLS protocol name passed to {@link SSLContext#getInstance(String)}
	 */
	public GlobalSSLContext(final String protocol) {
		this.protocol = protocol;
	}

    @Override
    public synchronized SSLContext getSSLContext() {
        // The context is built once under the method's lock; later calls return the same instance,
        // so concurrent first calls never create two.
        if (sslContext == null) {
            try {
                sslContext = SSLContext.getInstance(protocol);

                LOGGER.info("Using Global Trust and Key Stores");
                // Null managers and random make the JSSE fall back to the default key and trust
                // stores from the system properties and security config.
                sslContext.init(null, null, null);

            } catch (final Exception exception) {
                // A checked failure is rethrown as an Error, so callers have no recoverable
                // exception to catch here.
                throw new Error("Failed to initialize the client-side SSLContext", exception);
            }
        }
        return sslContext;
    }
}
