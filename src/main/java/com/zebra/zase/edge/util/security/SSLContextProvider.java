package com.zebra.zase.edge.util.security;

import javax.net.ssl.SSLContext;

/**
 * Implementations in this package build the context lazily in a synchronized getter and throw
 * Error on failure.
 */
public interface SSLContextProvider {
	/**
	 * An SSL Context is built from a KeyStore and/or TrustStore and is more or less a set of 'trusted roots', used either in the client
	 * or the server.
	 * <p/>
	 * The context is created on first use and reused afterwards.
	 *
	 * @return the sslContext of this provider.
	 */
    SSLContext getSSLContext();
}
