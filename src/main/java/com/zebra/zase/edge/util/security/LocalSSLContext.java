package com.zebra.zase.edge.util.security;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyStoreBuilderParameters;
import javax.net.ssl.ManagerFactoryParameters;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.reflections.Reflections;
import org.reflections.scanners.ResourcesScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides an SSLContext that is configured from trust and key stores found on the classpath.
 * 
 * A client without any local trust store falls back to the global trust and key stores; a server requires local stores.
 * 
 */
public class LocalSSLContext implements SSLContextProvider {

	private static final Logger LOGGER = LoggerFactory.getLogger(LocalSSLContext.class);

	private static final String NEW_ALGO = "NewSunX509";
	private static final String JAVA_KEYSTORE = "JKS";
	private static final String ALGO_SUN_JSSE = "SunJSSE";
	private static final String TRUST_STORE_EXT = ".ts";
	private static final String KEY_STORE_EXT = ".ks";

	private final boolean isServer;
	private final char[] password;
	private final String protocol;
	private SSLContext sslContext;

	/**
	 * @param protocol the SSL/TLS protocol name passed to {@link SSLContext#getInstance(String)}
	 * @param password the password of the classpath stores
	 * @param isServer whether key stores are loaded and required as well
	 */
	public LocalSSLContext(final String protocol, final String password, final boolean isServer) {
		this.isServer = isServer;
		this.password = password.toCharArray();
		this.protocol = protocol;
	}

    @Override
    public synchronized SSLContext getSSLContext() {
        // Built once under the lock; if the build throws, the field stays null and the next call
        // retries.
        if (sslContext == null) {
            try {
                // The security property is read only to pick the trust manager algorithm; key
                // managers always use NewSunX509 below.
                String sslKeyManagerFactoryAlgorithm = Security.getProperty("ssl.KeyManagerFactory.algorithm");
                if (sslKeyManagerFactoryAlgorithm == null) {
                    sslKeyManagerFactoryAlgorithm = "SunX509";
                }
                LOGGER.info("SSLKeyManagerFactoryAlgorithm is '" + sslKeyManagerFactoryAlgorithm + "'");

                sslContext = initializeSSLContext(sslKeyManagerFactoryAlgorithm);

            } catch (final Exception exception) {
                // The same message is used for server contexts too; every checked failure surfaces
                // as an Error.
                throw new Error("Failed to initialize the client-side SSLContext", exception);
            }
        }
        return sslContext;
    }

    /**
     * Scans every classpath URL of the context class loader and returns resource paths whose names
     * end with the given extension, for example ".ts".
     */
    public Set<String> getKeyStoreFromClassPath(final String ext) throws IOException {
        Reflections reflections = new Reflections(new ConfigurationBuilder()
                    .setUrls(ClasspathHelper.forClassLoader())
                    .setScanners(new ResourcesScanner()));

        // The extension's leading dot is escaped, so ".ts" gives the pattern ".*\.ts" and matches
        // a literal dot.
        String regex = ".*\\" + ext;
        return reflections.getResources(Pattern.compile(regex));

    }

	/**
	 * Setup the SSLContext using the trust and key stores found on the classpath.
	 * 
	 * @param algorithm the TrustManagerFactory algorithm
	 */
	private SSLContext initializeSSLContext(final String algorithm) throws NoSuchAlgorithmException, IOException, KeyManagementException, KeyStoreException, CertificateException, NoSuchProviderException,
	InvalidAlgorithmParameterException {

		final SSLContext clientContext = SSLContext.getInstance(this.protocol);

		final List<String> allResources = new ArrayList<>();

		//Look for truststore data from classpath.
		final Set<String> resourceTrustStores = getKeyStoreFromClassPath(TRUST_STORE_EXT);
		if (resourceTrustStores != null) {
			allResources.addAll(resourceTrustStores);
		}

		//For server
		if(isServer) {

			//Look for certs of our keystore.
            final Set<String> resourceKeyStores = getKeyStoreFromClassPath(KEY_STORE_EXT);
            if (resourceKeyStores != null) {
            	allResources.addAll(resourceKeyStores);
            }

            if(allResources.isEmpty()) {
            	LOGGER.error("Keystore not found in classpath for server.");
            	throw new RuntimeException("Unable to find any keystore [*.ts or *.ks] from the classpath, are you sure its included in this war?");
            }

		} else {
			//Client without local stores falls back to the global ones.
			if(allResources.isEmpty()) {
				LOGGER.info("Using Global Trust and Key Stores");
				clientContext.init(null, null, null);
				return clientContext;
			}

			final StringBuilder warnBuilder = new StringBuilder()
				.append("                                  ").append("\n")
				.append("**********************************************************").append("\n")
				.append("   WARNING:START      ==>       SSL           <==               ").append("\n")
				.append("**********************************************************").append("\n")
				.append("We noticed you are running a Calvomex Client in SSL mode and you are using a specific trustStore.").append("\n")
				.append(" Please ensure that doing so will not use the global truststore and you may have issues").append("\n")
				.append(" on your production keystore setting.").append("\n")
				.append("**********************************************************").append("\n")
				.append("   WARNING:END        ==>       SSL           <==               ").append("\n")
				.append("**********************************************************").append("\n")
				.append("                                  ")
			;
			LOGGER.warn(warnBuilder.toString());
		}

		final List<KeyStore.Builder> builders = new ArrayList<>();

		final KeyStore.ProtectionParameter passwordProtection = new KeyStore.PasswordProtection(password);
		// The JSSE uses only the first X509 trust manager, so one store holds the certificates of all.
		final KeyStore allTrusted = KeyStore.getInstance(JAVA_KEYSTORE);
		allTrusted.load(null, null);

		// Every store, whether ".ts" or ".ks", is loaded as JKS with the single shared password
		// and feeds both the trust manager and the key managers.
		for (final String resource : allResources) {

			final URL resourceURL = ClasspathHelper.staticClassLoader().getResource(resource);
			LOGGER.debug("Loading SSL Cert Resource '" + resourceURL + "', from '" + resource +"'.");

			final KeyStore keyStoreJava = KeyStore.getInstance(JAVA_KEYSTORE);
			// The stream is never closed here.
			final InputStream inputStream = ClasspathHelper.staticClassLoader().getResourceAsStream(resource);
			keyStoreJava.load(inputStream, password);

			for (final String alias : Collections.list(keyStoreJava.aliases())) {
				final Certificate certificate = keyStoreJava.getCertificate(alias);
				if (certificate != null) {
					allTrusted.setCertificateEntry(resource + "/" + alias, certificate);
				}
			}

			final KeyStore.Builder b = KeyStore.Builder.newInstance(keyStoreJava, passwordProtection);
			builders.add(b);
		}

		// Only reachable if the loop adds nothing; a load failure throws before this point.
		if(builders.isEmpty()) {
			LOGGER.error("Unable to build SSL Factory params.");
			throw new RuntimeException("Unable to build SSL Factory params, the SSLCerts might be wrong, please check certs folder.");
		}

		final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm, ALGO_SUN_JSSE);
		trustManagerFactory.init(allTrusted);

		// KeyStoreBuilderParameters is supported only by the NewSunX509 factory, which can choose
		// among several key stores.
		final ManagerFactoryParameters ksParams = new KeyStoreBuilderParameters(builders);
		final KeyManagerFactory factory = KeyManagerFactory.getInstance(NEW_ALGO);
		factory.init(ksParams);

		LOGGER.trace("KeyManagerFactory = '" + factory + "'");

		// The trust manager trusts the certificates of every store.
		clientContext.init(factory.getKeyManagers(), trustManagerFactory.getTrustManagers(), new SecureRandom());
		return clientContext;
	}

}
