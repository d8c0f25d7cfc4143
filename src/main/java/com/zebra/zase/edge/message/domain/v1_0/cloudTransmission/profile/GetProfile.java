/*
 * Asks for named keys of a profile as a cloud command, which Jackson serialises under the type
 * name getProfile with the key list under the JSON key pky. Equality and hashing combine the
 * superclass result with the list; the string form shows only the list.
 */
package com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.profile;

import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.CloudCommand;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("getProfile")
public class GetProfile  extends CloudCommand {

	private static final long serialVersionUID = -1262468308212514271L;
	public static final String pojoName = "getProfile";
	public static final String keysInProfileToRetrieveProperty = "pky";

	@JsonProperty(keysInProfileToRetrieveProperty)
	private List<String> keysInProfileToRetrieve;

	/* Default Constructor with NON-NULL List.  Needed for Jackson Serialization*/
	public GetProfile() {
		// Starting with an empty list gives equals and hashCode a non-null list to call methods on
		// before Jackson fills it.
		keysInProfileToRetrieve = new ArrayList<String>();
	}
	
	/* Full Constructor with user specified attributes.   */
	public GetProfile(String sourceId, String transactionId, Long timestamp, List<String> keysInProfileToRetrieve) {
		super(sourceId, transactionId, timestamp);
		// The caller's list reference is stored as is, so the caller's later changes show through
		// the getter and change equals and hashCode.
		this.keysInProfileToRetrieve = keysInProfileToRetrieve;
	}


	public List<String> getKeysInProfileToRetrieve() {
		return this.keysInProfileToRetrieve;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof GetProfile)) return false;

		if(!super.equals(o)) return false;
		
		GetProfile that = (GetProfile) o;

		if (!keysInProfileToRetrieve.equals(that.keysInProfileToRetrieve)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + keysInProfileToRetrieve.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "GetProfile{" +
				"keysInProfileToRetrieve=" + keysInProfileToRetrieve +
				'}';
	}
}
