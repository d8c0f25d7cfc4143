/*
 * These are the reasons a ClientException reports through getErrorCode.
 */
package com.calvomex.client;

public enum ClientErrorCode {
    CLIENT_ALREADY_CONNECTED,
    CLIENT_MISCONFIGURED,
    MESSAGE_UNSERIALIZABLE,
    UNKNOWN_DEVICE_IDENTIFIER
}
