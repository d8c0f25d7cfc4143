/*
 * Shared helpers for the client tests. settings() builds the properties Client.start reads,
 * expect() waits on any line queue, makeStores and tlsCloud prepare a TLS server, and
 * RecordingDevice and RecordingCallback turn client callbacks into queued text lines. The queues
 * are LinkedBlockingQueue because the client calls back on its own threads while the test thread
 * polls them.
 */
package com.calvomex.client;

import com.calvomex.cloud.StandInCloudServer;
import com.calvomex.device.Device;
import com.calvomex.device.NotificationDeliveryCallback;
import com.calvomex.device.Reporter;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * What the client tests share: a stand-in cloud, a recording Device and callback, key stores.
 */
public final class CloudFixture {
    /**
     * This is the upper bound for every wait here and in ClientTest, so a line that never arrives
     * fails the test after 30 seconds instead of hanging it.
     */
    public static final long WAIT_SECONDS = 30;

    private CloudFixture() {
    }

    public static Properties settings(int port, boolean ssl) {
        Properties settings = new Properties();
        settings.setProperty("server.address", "localhost");
        settings.setProperty("server.port", Integer.toString(port));
        settings.setProperty("client.use.ssl", Boolean.toString(ssl));
        // ClientTest lowers this to 500 for a server that never answers.
        settings.setProperty("client.timeout", "10000");
        return settings;
    }

    /**
     * Waits for the next line that starts with the prefix, passing over the others, and returns it.
     */
    public static String expect(BlockingQueue<String> lines, String prefix) throws InterruptedException {
        // The deadline is fixed once, so time spent on skipped lines counts against it, and each
        // poll waits only for what is left.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(WAIT_SECONDS);
        StringBuilder passed = new StringBuilder();
        while (System.currentTimeMillis() < end) {
            // poll returns null on timeout; if the deadline has not yet passed, the loop polls
            // again.
            String line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (line != null && line.startsWith(prefix)) {
                return line;
            }
            // Skipped lines are removed from the queue and kept only for the failure message, so a
            // later expect cannot see them.
            passed.append(line).append('\n');
        }
        fail("no line starting with '" + prefix + "' but:\n" + passed);
        // This line is never reached because fail throws, but the compiler requires a return.
        return null;
    }

    /**
     * Makes cloud.ks (the stand-in's key) and cloud.ts (a trust store of its certificate) in dir.
     */
    public static void makeStores(File dir) throws Exception {
        dir.mkdirs();
        // The directory is emptied first because keytool -genkeypair refuses an alias that already
        // exists in the keystore, so a second run would fail.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        String ks = new File(dir, "cloud.ks").getPath();
        String cer = new File(dir, "cloud.cer").getPath();
        String ts = new File(dir, "cloud.ts").getPath();
        // The certificate name is localhost, the host settings() connects to, and it is valid for
        // two days, enough for one run.
        keytool("-genkeypair", "-alias", "cloud", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "JKS", "-keystore", ks, "-storepass", "password", "-keypass", "password");
        // The certificate is exported and imported into a separate store, so cloud.ts holds the
        // certificate without the private key.
        keytool("-exportcert", "-alias", "cloud", "-keystore", ks, "-storepass", "password", "-file", cer);
        keytool("-importcert", "-noprompt", "-alias", "cloud", "-file", cer, "-storetype", "JKS", "-keystore", ts, "-storepass", "password");
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        // This runs the keytool of the JDK running the tests, found under java.home, rather than
        // one found on the PATH.
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The process must exit with 0, and the assertion message names the subcommand that
        // failed.
        assertEquals("keytool " + args[0], 0, process.waitFor());
    }

    /**
     * makeStores must already have run on dir. The server takes a free port, and the caller has to
     * stop it.
     */
    public static StandInCloudServer tlsCloud(File dir) throws Exception {
        StandInCloudServer cloud = new StandInCloudServer(0, StandInCloudServer.serverContext(new FileInputStream(new File(dir, "cloud.ks")), "password"), false);
        cloud.start();
        return cloud;
    }

    /**
     * A Device that records each call as a line ("connected", "read [6, 20]", ...) and answers
     * reads from its map.
     */
    public static class RecordingDevice implements Device {
        public final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
        /**
         * Being a TreeMap, the state gives reads and written lines a sorted order.
         */
        public final Map<Integer, String> state = new TreeMap<>();
        /**
         * The reporter is volatile because the client's thread sets it in connected and the test
         * thread reads it in awaitReporter.
         */
        public volatile Reporter reporter;

        @Override
        public void connected(Reporter reporter) {
            // The reporter is stored before the line is queued, so it is already set once a waiter
            // sees "connected".
            this.reporter = reporter;
            calls.add("connected");
        }

        @Override
        public void disconnected() {
            calls.add("disconnected");
        }

        @Override
        public Map<Integer, String> read(Set<Integer> keys) {
            // The keys are sorted into a TreeSet so the line reads "read [6, 20]" whatever order
            // the client passes them in.
            calls.add("read " + new TreeSet<>(keys));
            // Copying and then calling retainAll returns only the requested keys that are held,
            // leaving out the others, and leaves state untouched.
            Map<Integer, String> values = new TreeMap<>(state);
            values.keySet().retainAll(keys);
            return values;
        }

        @Override
        public void write(Map<Integer, String> settings) {
            calls.add("write " + new TreeMap<>(settings));
            // Storing the written values lets the read that follows a write return them, as the
            // applyProfile and actuate tests expect.
            state.putAll(settings);
        }

        @Override
        public void execute(int resourceId, Map<String, String> arguments) {
            calls.add("execute " + resourceId + " " + new TreeMap<>(arguments));
        }

        public Reporter awaitReporter() throws InterruptedException {
            // Any earlier lines are skipped and consumed on the way to "connected".
            expect(calls, "connected");
            assertNotNull(reporter);
            return reporter;
        }
    }

    /**
     * Records begin, success, failure and exception, a line each.
     */
    public static class RecordingCallback implements NotificationDeliveryCallback {
        public final BlockingQueue<String> events = new LinkedBlockingQueue<>();

        @Override
        public void onNotificationBegin() {
            events.add("begin");
        }

        @Override
        public void onNotificationException(Exception e) {
            events.add("exception " + e);
        }

        @Override
        public void onNotificationSuccess() {
            events.add("success");
        }

        @Override
        public void onNotificationFailure() {
            events.add("failure");
        }
    }
}
