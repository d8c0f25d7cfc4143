/*
 * Overrides notifyChange so that every notification is at once acknowledged by two observers at
 * different addresses, which makes the delivery listener fire onSuccess twice for a single
 * message. Two messages are sent through the same recording callback. The recorded events must
 * then show exactly one begin and one success for each message, so the second acknowledgement must
 * not end a message a second time or spill into the next one.
 */
package com.calvomex.client.coap.notification;

import com.calvomex.client.CloudFixture.RecordingCallback;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.obnemex.coap.observe.NotificationDeliveryListener;
import org.obnemex.coap.server.CoapServerBuilder;

import static org.junit.Assert.assertEquals;

/**
 * The delivery listener hears once per observer; each message must still end once.
 */
public class CoapNotificationResourceTest {
    @Test
    public void twoObserversAcknowledgingEndEachMessageOnce() {
        CoapNotificationResource resource = new CoapNotificationResource(null, CoapServerBuilder.newBuilder().build()) {
            @Override
            public void notifyChange(byte[] payload, Short contentFormat, byte[] etag, Long maxAge, NotificationDeliveryListener listener) {
                listener.onSuccess(new InetSocketAddress("127.0.0.1", 5684));
                listener.onSuccess(new InetSocketAddress("127.0.0.2", 5684));
            }
        };
        RecordingCallback callback = new RecordingCallback();

        resource.sendMessage("{}", callback);
        resource.sendMessage("{}", callback);

        // Compares a copy of the recorded events, taken after both sends have returned.
        List<String> events = new ArrayList<>(callback.events);
        assertEquals(Arrays.asList("begin", "success", "begin", "success"), events);
    }
}
