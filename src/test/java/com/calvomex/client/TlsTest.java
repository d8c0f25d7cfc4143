/*
 * Runs the Client over TLS against one StandInCloudServer shared by the whole class, with its keys
 * made under target/tls-test, and changes only where the client gets its trust from. Trust comes
 * from the JVM properties, from a tls-test.ts file copied next to the compiled test classes, or
 * from that file plus a second one. A connection counts once the server prints the registration
 * line for the device UUID and the device has received its reporter. After each test the client is
 * stopped, the trust properties are cleared and the copied files are deleted, so no test inherits
 * another test's trust.
 */
package com.calvomex.client;

import com.calvomex.client.CloudFixture.RecordingDevice;
import com.calvomex.cloud.StandInCloudServer;
import com.zebra.zase.edge.message.domain.SourceUUID;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static com.calvomex.client.CloudFixture.expect;
import static com.calvomex.client.CloudFixture.settings;

/**
 * TLS to the stand-in with the JVM's trust store, and with a *.ts store on the classpath.
 * Surefire runs the tests in a URLClassLoader (useSystemClassLoader=false), as LocalSSLContext
 * needs to find such a store.
 */
public class TlsTest {
    private static final String TYPE = "TestPrinter";
    private static final String SERIAL = "sn-tls";
    private static final File STORES = new File("target/tls-test");
    private static final File EXTRA_STORES = new File("target/tls-extra");

    private static StandInCloudServer cloud;
    private static File classpathStore;
    private static File extraClasspathStore;
    private final RecordingDevice device = new RecordingDevice();

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudFixture.makeStores(STORES);
        cloud = CloudFixture.tlsCloud(STORES);
        // Resolves the root the test classes were loaded from, so a .ts file written there sits on
        // the classpath the tests run with.
        classpathStore = new File(new File(TlsTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), "tls-test.ts");
        extraClasspathStore = new File(classpathStore.getParentFile(), "tls-extra.ts");
    }

    @AfterClass
    public static void stopCloud() {
        cloud.stop();
    }

    @After
    public void stopClient() {
        Client.stop();
        // Clearing these keeps the classpath tests from passing through JVM trust that an earlier
        // test set.
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
        // Deleting the copies makes the fallback test run with no classpath store at all; delete
        // just returns false when a test never made the file.
        classpathStore.delete();
        extraClasspathStore.delete();
    }

    private void connect(Properties settings) throws Exception {
        Client.start(settings, device, TYPE, SERIAL);
        // The expected UUID is derived from TYPE and SERIAL in the same way the client names
        // itself when it registers.
        expect(cloud.getOutput(), "registered " + SourceUUID.getUuidFromSource(TYPE, SERIAL));
        device.awaitReporter();
    }

    private static void trustStandInThroughJvm() {
        // Points the JVM's default trust at the cloud.ts that matches the server's keys.
        System.setProperty("javax.net.ssl.trustStore", new File(STORES, "cloud.ts").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "password");
    }

    @Test
    public void connectsWithTheJvmTrustStore() throws Exception {
        trustStandInThroughJvm();
        connect(settings(cloud.getPort(), true));
    }

    @Test
    public void connectsWithAClasspathTrustStore() throws Exception {
        Files.copy(new File(STORES, "cloud.ts").toPath(), classpathStore.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Properties settings = settings(cloud.getPort(), true);
        // With the global setting off the client builds its own context, and the cleared JVM
        // properties leave the copied store as the source of trust.
        settings.setProperty("client.use.ssl.global", "false");
        connect(settings);
    }

    /**
     * The timeout stops a stalled handshake or registration from hanging the build.
     */
    @Test(timeout = 30000)
    public void trustsEveryClasspathStore() throws Exception {
        // Makes a second, separate set of stores, and copies its trust store as tls-extra.ts
        // beside tls-test.ts; the server still uses the keys from STORES, so the connection only
        // succeeds if adding a store does not displace the one that trusts it.
        CloudFixture.makeStores(EXTRA_STORES);
        Files.copy(new File(EXTRA_STORES, "cloud.ts").toPath(), extraClasspathStore.toPath(), StandardCopyOption.REPLACE_EXISTING);
        connectsWithAClasspathTrustStore();
    }

    @Test
    public void withoutAClasspathStoreFallsBackToTheJvmTrustStore() throws Exception {
        // No classpath store exists here, so with the global setting off the connection has to
        // fall back to the JVM trust set just above.
        trustStandInThroughJvm();
        Properties settings = settings(cloud.getPort(), true);
        settings.setProperty("client.use.ssl.global", "false");
        connect(settings);
    }
}
