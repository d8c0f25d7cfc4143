/*
 * CoapException for a timeout, whose message is always the fixed text "Timeout".
 */
package org.obnemex.coap.exception;

public class CoapTimeoutException extends CoapException {

    public CoapTimeoutException() {
        super("Timeout");
    }

}
