package com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.profile;

import com.zebra.zase.edge.message.domain.v1_0.Profile;
import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.CloudCommand;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Asks the device to apply the settings of a profile; it answers with a profileApplyResult.
 */
@JsonTypeName("applyProfile")
public class ApplyProfile extends CloudCommand {

	private static final long serialVersionUID = 3025868870335094411L;
	public static final String pojoName = "applyProfile";
	/**
	 * Its JSON carries "set" (key to value), "ver" and "id", as in the tests.
	 */
	public static final String profileProperty = "pfl";

	@JsonProperty(profileProperty)
	private Profile profile;

	/**
	 * Jackson leaves an absent property untouched, so a message without "pfl" still yields an
	 * empty Profile, not null.
	 */
	public ApplyProfile() {
		// Required by Jackson Serialization
		profile = new Profile();
	}

	public ApplyProfile(String sourceId, String transactionId, Long timestamp, Profile profile) {
		super(sourceId, transactionId, timestamp);
		this.profile = profile;
	}

	public Profile getProfile() {
		return profile;
	}
}
