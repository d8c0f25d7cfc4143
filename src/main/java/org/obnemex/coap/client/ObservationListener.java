/*
 * Callbacks for an observed resource, one per notification packet and one on termination, both
 * able to throw CoapException.
 */
package org.obnemex.coap.client;

import org.obnemex.coap.CoapPacket;
import org.obnemex.coap.exception.CoapException;

public interface ObservationListener {

    void onObservation(CoapPacket notification) throws CoapException;

    void onTermination(CoapPacket notification) throws CoapException;

}
