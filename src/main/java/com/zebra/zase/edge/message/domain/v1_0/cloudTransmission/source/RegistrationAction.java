/*
 * Names the two registration actions, REGISTER and UNREGISTER, which carry no further data.
 */
package com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source;

public enum RegistrationAction {
	REGISTER, UNREGISTER
}
