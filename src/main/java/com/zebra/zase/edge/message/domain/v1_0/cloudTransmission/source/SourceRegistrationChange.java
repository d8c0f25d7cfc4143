/*
 * A cloud command with no fields beyond those of CloudCommand, selected in JSON by the type name
 * sourceRegistrationChange.
 */
package com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source;

import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.CloudCommand;

import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("sourceRegistrationChange")
public class SourceRegistrationChange extends CloudCommand {

	private static final long serialVersionUID = -7436004651720391164L;
	/**
	 * This matches the JsonTypeName value above.
	 */
	public static final String pojoName = "sourceRegistrationChange";

	public SourceRegistrationChange() {
		// Required by Jackson Serialization
	}
}
