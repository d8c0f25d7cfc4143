/*
 * Single-method contract for sending one CoAP message passed as a string.
 */
package com.zebra.zase.transportmanager.coap;

public interface ICoapMessageSender {

	public void sendMessage(String msg);

}
