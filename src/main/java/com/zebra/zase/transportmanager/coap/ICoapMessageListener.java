/*
 * Callback contract for CoAP edge message text, exceptions, and connect and disconnect notices.
 */
package com.zebra.zase.transportmanager.coap;

public interface ICoapMessageListener {

	public void onCoapEdgeMessage(String data);

	public void onCoapException(Exception e);

	public void onCoapConnect(String msg);

	public void onCoapDisconnect(String msg);

}
