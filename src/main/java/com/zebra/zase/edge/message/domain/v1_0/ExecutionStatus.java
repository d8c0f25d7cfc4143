/*
 * Maps each command execution status to a fixed integer code and back, so the JSON carries only
 * the number. @JsonValue on getValue writes the code, and the nested deserializer reads an int and
 * resolves it through fromTypeCode. Codes are not in declaration order and have gaps, so lookup
 * always goes by value and never by ordinal.
 */
package com.zebra.zase.edge.message.domain.v1_0;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.annotate.JsonValue;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;
import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Execution status of a command, serialized as its integer code.
 */
@JsonDeserialize(using = ExecutionStatus.ExecutionStatusDeserializer.class)
public enum ExecutionStatus {
    CTM_RECEIVED(101),
    CTM_TRANSMITTING(102),
    CTM_DEVICE_DOES_NOT_EXIST(103),
    CTM_DEVICE_NOT_REGISTERED(6),
    CTM_GATEWAY_NOT_REGISTERED(105),
    CTM_GATEWAY_IS_OFFLINE(106),
    GATEWAY_RECEIVED(107),
    GATEWAY_TRANSMITTING(108),
    GATEWAY_DEVICE_DOES_NOT_EXIST(7),
    GATEWAY_OPERATION_NOT_SUPPORTED(5),
    GATEWAY_COULD_NOT_CONNECT(3),
    GATEWAY_COULD_NOT_FIND_RESOURCE(8),
    DEVICE_STARTED(1),
    DEVICE_COMPLETED_SUCCESSFULLY(2),
    DEVICE_EXECUTION_FAILED(4),
    FIRMWARE_UPDATE_CMD_RECEIVED(200),
    FIRMWARE_DOWNLOADED_FROM_REPOSITORY(201),
    FIRMWARE_UPDATE_INITIATED_ON_DEVICE(202),
    FIRMWARE_UPDATE_SUCCESFULLY_APPLIED(203),
    FIRMWARE_UPDATE_CMD_NOT_RECEIVED_BY_GATEWAY(210),
    FIRMWARE_UPDATE_NOT_DOWNLOADED_FROM_REPOSITORY(211),
    FIRMWARE_UPDATE_NOT_INITIATED_ON_DEVICE(212),
    FIRMWARE_UPDATE_FAILED(213);

    private int value;

    ExecutionStatus(int value)				    { this.value = value; }

    @JsonValue
    public int getValue()                       { return value; }

    /**
     * Scans values() in order and returns the constant whose code equals typeCode. The codes are
     * distinct, so at most one constant matches; for example, 6 gives CTM_DEVICE_NOT_REGISTERED.
     * Any unlisted code, such as 104 or 0, throws instead.
     */
    public static ExecutionStatus fromTypeCode(int typeCode)
    {
        for( ExecutionStatus t : values() )
        {
            if( t.value == typeCode )
            {
                return t;
            }
        }

        throw new IllegalArgumentException( "Invalid Status type code: " + typeCode );
    }

    public static class ExecutionStatusDeserializer extends JsonDeserializer<ExecutionStatus>
    {
        @Override
        public ExecutionStatus deserialize( JsonParser jp, DeserializationContext ctxt )
                throws IOException
        {
            // Jackson 1.x getValueAsInt yields its default of 0 for a token it cannot convert, and
            // 0 matches no status, so such input fails in fromTypeCode with
            // IllegalArgumentException.
            return ExecutionStatus.fromTypeCode(jp.getValueAsInt());
        }
    }
}
