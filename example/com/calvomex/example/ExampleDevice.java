/*
 * Runs a sample device against the Client. main merges system properties with KEY=VALUE arguments,
 * builds the device from them, starts the Client, then blocks on standard input until it ends and
 * stops the Client. The client calls back connected, disconnected, read, write and execute, and
 * the calls that touch data share the state map: read filters it and write overwrites it. On
 * connect, a daemon thread reports the device once through the Reporter, and PrintingCallback
 * traces each delivery.
 */
package com.calvomex.example;

import com.calvomex.client.Client;
import com.calvomex.client.ClientException;
import com.calvomex.device.Device;
import com.calvomex.device.DeviceIdentifier;
import com.calvomex.device.NotificationDeliveryCallback;
import com.calvomex.device.Reporter;
import com.calvomex.device.settings.DeviceStateAttribute;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An example device program: a Device over an in-memory map of DeviceStateAttribute keys that
 * prints each call the library makes on it. Settings come from system properties and from
 * KEY=VALUE arguments (server.address, server.port, client.use.ssl, ..., device.type and
 * device.serial). It runs until standard input ends, then stops the Client.
 */
public class ExampleDevice implements Device {
    /**
     * This is a ConcurrentHashMap because the reporting thread started in connected reads it away
     * from the main thread. It also means a null key or value, such as a null type in the
     * constructor, throws NullPointerException.
     */
    private final Map<Integer, String> state = new ConcurrentHashMap<>();
    private final String type;
    private final String serial;

    public ExampleDevice(String type, String serial) {
        this.type = type;
        this.serial = serial;
        // Seeding these keys lets read and the first notify return values before any write.
        state.put(DeviceStateAttribute.FIRMWARE.getKey(), "1.0.0");
        state.put(DeviceStateAttribute.MANUFACTURER.getKey(), "Example Works");
        state.put(DeviceStateAttribute.MODEL.getKey(), "EX-100");
        state.put(DeviceStateAttribute.TYPE.getKey(), type);
        state.put(DeviceStateAttribute.IP_ADDRESS.getKey(), "127.0.0.1");
        state.put(DeviceStateAttribute.STATUS.getKey(), "ready");
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        // System properties go in first, so a KEY=VALUE argument for the same key replaces them.
        settings.putAll(System.getProperties());
        for (String arg : args) {
            // The limit of 2 keeps later '=' characters in the value: "a=b=c" becomes key a with
            // value "b=c", and a bare "flag" gets the empty value.
            String[] pair = arg.split("=", 2);
            settings.setProperty(pair[0], pair.length > 1 ? pair[1] : "");
        }
        ExampleDevice device = new ExampleDevice(settings.getProperty("device.type", "ExamplePrinter"), settings.getProperty("device.serial", "EX0001"));
        Client.start(settings, device, device.type, device.serial);
        System.out.println("started; the device runs until standard input ends");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Lines are read and discarded. readLine returns null only at end of stream, such as a
        // closed pipe or end-of-input from the terminal.
        while (in.readLine() != null) {
            // runs on
        }
        Client.stop();
        System.out.println("stopped");
    }

    @Override
    public void connected(final Reporter reporter) {
        System.out.println("connected");
        // Sent from a thread of its own a moment later: the cloud observes /notification only
        // after the registration that this call is part of.
        Thread reports = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    // discover returns the identifier that the following notify must pass. The
                    // port 9100 goes out as given.
                    DeviceIdentifier id = reporter.discover(state.get(DeviceStateAttribute.IP_ADDRESS.getKey()), 9100, serial, type,
                            state.get(DeviceStateAttribute.MANUFACTURER.getKey()), new PrintingCallback("discover"));
                    // Copying the map sends a snapshot, so a write arriving during delivery does
                    // not change the report.
                    reporter.notify(id, new HashMap<>(state), new PrintingCallback("notify"));
                } catch (InterruptedException | ClientException e) {
                    // A failure is only printed, and the report is not retried.
                    System.out.println("reporting failed: " + e);
                }
            }
        });
        // Making it a daemon keeps this thread from holding the JVM open once main has returned.
        reports.setDaemon(true);
        reports.start();
    }

    @Override
    public void disconnected() {
        System.out.println("disconnected");
    }

    @Override
    public Map<Integer, String> read(Set<Integer> keys) {
        System.out.println("read " + keys);
        Map<Integer, String> values = new HashMap<>();
        for (Integer key : keys) {
            // Keys the map does not hold are left out of the result rather than mapped to null.
            if (state.containsKey(key)) {
                values.put(key, state.get(key));
            }
        }
        return values;
    }

    @Override
    public void write(Map<Integer, String> settings) {
        System.out.println("write " + settings);
        // putAll overwrites existing keys and adds new ones, and later reads and reports see them.
        state.putAll(settings);
    }

    @Override
    public void execute(int resourceId, Map<String, String> arguments) {
        System.out.println("execute " + resourceId + " " + arguments);
    }

    /**
     * Each delivery event is prefixed with the report name, for example "discover: begin" followed
     * by "discover: success".
     */
    private static class PrintingCallback implements NotificationDeliveryCallback {
        private final String report;

        PrintingCallback(String report) {
            this.report = report;
        }

        @Override
        public void onNotificationBegin() {
            System.out.println(report + ": begin");
        }

        @Override
        public void onNotificationException(Exception e) {
            System.out.println(report + ": exception " + e);
        }

        @Override
        public void onNotificationSuccess() {
            System.out.println(report + ": success");
        }

        @Override
        public void onNotificationFailure() {
            System.out.println(report + ": failure");
        }
    }
}
