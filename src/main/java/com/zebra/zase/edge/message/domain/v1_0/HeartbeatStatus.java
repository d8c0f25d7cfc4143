/*
 * A two-state heartbeat status that serializes as its integer code through getValue and
 * deserializes by passing the parsed int to fromTypeCode.
 */
package com.zebra.zase.edge.message.domain.v1_0;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonValue;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

@JsonDeserialize(using = HeartbeatStatus.HeartbeatStatusDeserializer.class)
public enum HeartbeatStatus {
    ONLINE(1), OFFLINE(2);

    private int value;

    HeartbeatStatus(int value)                  { this.value = value; }

    @JsonValue
    public int getValue()                       { return value; }

    public static HeartbeatStatus fromTypeCode(int typeCode)
    {
        // The cases repeat the constructor codes by hand, so a new constant or a changed code must
        // also be added here or it cannot be read back. Any other value, such as 3, throws.
        switch( typeCode )
        {
            case 1:     return ONLINE;
            case 2:     return OFFLINE;
            default:
                throw new IllegalArgumentException( "Invalid Status type code: " + typeCode );
        }
    }

    public static class HeartbeatStatusDeserializer extends JsonDeserializer<HeartbeatStatus>
    {
        @Override
        public HeartbeatStatus deserialize(JsonParser jp, DeserializationContext ctxt)
                throws IOException
        {
            return HeartbeatStatus.fromTypeCode(jp.getValueAsInt());
        }
    }
}
