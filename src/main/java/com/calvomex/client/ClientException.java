package com.calvomex.client;

/**
 * Thrown by the client for a misuse or a message it can't send; the error code tells which.
 */
public class ClientException extends Exception {
    private static final long serialVersionUID = -2064713418573862315L;

    private final ClientErrorCode errorCode;

    public ClientException(ClientErrorCode errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * The message becomes the cause's toString(), as Exception(Throwable) does.
     */
    public ClientException(ClientErrorCode errorCode, Throwable cause) {
        super(cause);
        this.errorCode = errorCode;
    }

    /**
     * Never null when the caller passed a code.
     */
    public ClientErrorCode getErrorCode() {
        return errorCode;
    }
}
