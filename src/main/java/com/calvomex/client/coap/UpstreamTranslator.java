/*
 * Builds edge messages from device-side values and sends them as JSON through one CoapSender.
 * These messages are discovery notifications, device data, heartbeats, command statuses, profile
 * apply results and actuation results. Every sending method funnels into send, which rejects a
 * null callback, serializes the message, and wraps the device-level callback in the CoAP-layer
 * callback type. Resource maps keyed by integer ids become string-keyed maps for the wire format.
 * A device must be identified by a ClientDeviceIdentifier, whose UUID serves as both the message
 * source and the key of the per-source map. status and the report methods log failures, while
 * discover, notify and heartbeat throw ClientException.
 */
package com.calvomex.client.coap;

import com.calvomex.client.ClientDeviceIdentifier;
import com.calvomex.client.ClientErrorCode;
import com.calvomex.client.ClientException;
import com.calvomex.device.DeviceIdentifier;
import com.calvomex.device.NotificationDeliveryCallback;
import com.calvomex.device.NullNotificationDeliveryCallback;
import com.calvomex.device.Reporter;
import com.zebra.zase.edge.message.domain.SourceUUID;
import com.zebra.zase.edge.message.domain.v1_0.DiscoveredSource;
import com.zebra.zase.edge.message.domain.v1_0.ExecutionStatus;
import com.zebra.zase.edge.message.domain.v1_0.HeartbeatStatus;
import com.zebra.zase.edge.message.domain.v1_0.Profile;
import com.zebra.zase.edge.message.domain.v1_0.SourceStatus;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.EdgeMessage;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.event.DiscoveryNotification;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.ActuateResult;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.CommandExecutionStatus;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.ProfileApplyResult;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.timed.DeviceData;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.timed.Heartbeat;
import com.zebra.zase.edge.message.domain.v1_0.util.JsonSerialization;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An implementation of the {@link Reporter} that serializes edge messages to JSON
 * and sends them over CoAP.
 */
public class UpstreamTranslator implements Reporter {
    protected static final Logger LOGGER = LoggerFactory.getLogger(UpstreamTranslator.class);

    /**
     * Default Transaction ID for Device Originated messages that are not responses to
     * Cloud Commands.
     */
    private static final String DEFAULT_TRANSACTION_ID = "0";

    /**
     * Sends every message; all message types pass through send, which serializes to JSON.
     */
    private final CoapSender sender;

    public UpstreamTranslator(final CoapSender coapSender) {
        this.sender = coapSender;
    }

    public DeviceIdentifier discover(
            final String ipAddress, final Integer port, final String deviceUniqueIdentifier,
            final String type, final String manufacturer) throws ClientException {
        // Overloads without a callback pass NullNotificationDeliveryCallback so that send's null
        // check passes.
        return discover(ipAddress, port, deviceUniqueIdentifier, type, manufacturer, NullNotificationDeliveryCallback.INSTANCE);
    }

    public DeviceIdentifier discover(
            final String ipAddress, final Integer port, final String deviceUniqueIdentifier,
            final String type, final String manufacturer, NotificationDeliveryCallback callback) throws ClientException {
        // Any null argument fails with MESSAGE_UNSERIALIZABLE before a message is built or sent.
        if (
                ipAddress == null || port == null || deviceUniqueIdentifier == null ||
                        type == null || manufacturer == null) {
            throw new ClientException(
                    ClientErrorCode.MESSAGE_UNSERIALIZABLE,
                    "Cannot discover a device with any null parameters.");
        }

        final DiscoveredSource discoveredSource =
                new DiscoveredSource(deviceUniqueIdentifier, ipAddress, port.toString(), type, manufacturer);

        // SourceUUID derives the UUID from the discovered source, and the same UUID is returned as
        // the identifier that later notify and heartbeat calls must pass.
        final String uuidFromSource = SourceUUID.getUuidFromSource(discoveredSource);

        final DiscoveryNotification notification =
                new DiscoveryNotification(
                        System.currentTimeMillis(), uuidFromSource,
                        Collections.singletonList(discoveredSource));

        send(notification, callback);
        return new ClientDeviceIdentifier(uuidFromSource);
    }

    public void notify(DeviceIdentifier id, Map<Integer, String> resources) throws ClientException {
        notify(id, resources, DEFAULT_TRANSACTION_ID);
    }

    public void notify(DeviceIdentifier id, Map<Integer, String> resources, final String transactionId) throws ClientException {
        notify(id, resources, transactionId, NullNotificationDeliveryCallback.INSTANCE);
    }

    public void notify(DeviceIdentifier id, Map<Integer, String> resources, NotificationDeliveryCallback callback) throws ClientException {
        notify(id, resources, DEFAULT_TRANSACTION_ID, callback);
    }

    public void notify(
            DeviceIdentifier id, Map<Integer, String> resources, final String transactionId, NotificationDeliveryCallback callback) throws ClientException {
        // Any identifier not created as a ClientDeviceIdentifier fails here with
        // UNKNOWN_DEVICE_IDENTIFIER, before anything is sent.
        final ClientDeviceIdentifier clientId = getIdentifier(id);
        final SourceStatus sourceStatus = new SourceStatus(transformResources(resources), transactionId, Collections.emptySet());
        final DeviceData deviceData =
                new DeviceData(System.currentTimeMillis(), clientId.getUuid(), Collections.singletonMap(clientId.getUuid(), sourceStatus));
        send(deviceData, callback);
    }

    private Map<String, String> transformResources(final Map<Integer, String> resources) throws ClientException {
        final Map<String, String> newResources = new HashMap<String, String>();
        // For example, {3: "on"} becomes {"3": "on"}. A null map is not guarded and fails on
        // entrySet.
        for( final Map.Entry<Integer, String> entry : resources.entrySet() ) {
            newResources.put(entry.getKey().toString(), entry.getValue());
        }
        return newResources;
    }

    @Deprecated
    public void heartbeat(DeviceIdentifier id) throws ClientException {
        heartbeat(id, NullNotificationDeliveryCallback.INSTANCE);
    }

    @Deprecated
    public void heartbeat(DeviceIdentifier id, NotificationDeliveryCallback callback) throws ClientException {
        final ClientDeviceIdentifier clientId = getIdentifier(id);
        final Heartbeat heartbeat =
                new Heartbeat(System.currentTimeMillis(), clientId.getUuid(), Collections.singletonMap(clientId.getUuid(), HeartbeatStatus.ONLINE));
        send(heartbeat, callback);
    }

    private void send(final EdgeMessage message, final NotificationDeliveryCallback callback) throws ClientException {
        // A null callback fails with CLIENT_MISCONFIGURED wrapping a NullPointerException, before
        // serialization, so nothing reaches the sender.
        if(callback == null) {
            throw new ClientException(
                    ClientErrorCode.CLIENT_MISCONFIGURED,
                    new NullPointerException(
                            "NotificationDeliveryCallback cannot be null. " +
                                    "Try passing NullNotificationDeliveryCallback instead."));
        }

        final String serializedMessage;
        try {
            serializedMessage = JsonSerialization.serialize(message);
        } catch(IOException e) {
            // A serialization IOException is rethrown as MESSAGE_UNSERIALIZABLE, so callers see
            // only ClientException.
            throw new ClientException(ClientErrorCode.MESSAGE_UNSERIALIZABLE, e);
        }

        // The wrapper adapts the device-layer callback to the notification callback type that
        // CoapSender.sendMessage takes.
        sender.sendMessage(serializedMessage, new NotificationDeliveryCallbackWrapper(callback));
    }

    private ClientDeviceIdentifier getIdentifier(final DeviceIdentifier id) throws ClientException {
        if( id instanceof ClientDeviceIdentifier ) {
            return (ClientDeviceIdentifier) id;
        }

        throw new ClientException(
                ClientErrorCode.UNKNOWN_DEVICE_IDENTIFIER,
                "Unable to notify based upon DeviceIdentifier provide.");
    }

    /**
     * Sends a {@link CommandExecutionStatus} reporting a change in {@link ExecutionStatus}.
     */
    public void status(final String transactionId, final String sourceUuid, final String message, final ExecutionStatus executionStatus) {
        // Failures are only logged, so DownstreamTranslator can send its started and final
        // statuses without handling exceptions.
        try {
            send(
                    new CommandExecutionStatus(
                            System.currentTimeMillis(),
                            sourceUuid,
                            transactionId,
                            message,
                            executionStatus),
                    NullNotificationDeliveryCallback.INSTANCE);
        } catch( final ClientException e ) {
            LOGGER.error("Unable to update Command Execution Status.", e);
        }
    }

    /**
     * Reports a profile apply result.
     */
    public void reportApplyResults(final String transactionId, final String sourceId, final Map<Integer, String> newSettings) {
        try {
            // The profile is built from the string-keyed settings with the constant 1 as its
            // second argument. The result carries an empty list as its last argument.
            final Profile currentProfile = new Profile(transformResources(newSettings), 1);
            send(
                    new ProfileApplyResult(
                            System.currentTimeMillis(),
                            sourceId,
                            transactionId,
                            currentProfile,
                            Collections.emptyList()),
                    NullNotificationDeliveryCallback.INSTANCE);
        } catch( final Exception e ) {
            LOGGER.error("Unable to send Profile Apply Result.", e);
        }
    }

    /**
     * Reports an actuation result.
     */
    public void reportActuateResults(final String transactionId, final String sourceId, final Map<Integer, String> read) {
        try {
            send(
                    new ActuateResult(
                            System.currentTimeMillis(),
                            sourceId,
                            transactionId,
                            transformResources(read)),
                    NullNotificationDeliveryCallback.INSTANCE);
        } catch( final ClientException e ) {
            LOGGER.error("Unable to send Actuate Reults.", e);
        }
    }

    /**
     * Each of the four delivery events is forwarded unchanged to the wrapped callback, bridging
     * two callback interfaces that share method names.
     */
    private static class NotificationDeliveryCallbackWrapper implements com.calvomex.client.coap.notification.NotificationDeliveryCallback {
        private final NotificationDeliveryCallback notificationDeliveryCallback;

        private NotificationDeliveryCallbackWrapper(final NotificationDeliveryCallback notificationDeliveryCallback) {
            this.notificationDeliveryCallback = notificationDeliveryCallback;
        }

        @Override
        public void onNotificationBegin() {
            notificationDeliveryCallback.onNotificationBegin();
        }

        @Override
        public void onNotificationException(Exception exception) {
            notificationDeliveryCallback.onNotificationException(exception);
        }

        @Override
        public void onNotificationFailure() {
            notificationDeliveryCallback.onNotificationFailure();
        }

        @Override
        public void onNotificationSuccess() {
            notificationDeliveryCallback.onNotificationSuccess();
        }
    }
}
