/*
 * Answers a profile query with the profile currently in effect and the transaction id of the
 * query, using the same JSON keys tid and pfl as the apply result. Equality and hashing extend the
 * base timestamp and source id with both fields.
 */
package com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses;

import com.zebra.zase.edge.message.domain.v1_0.Profile;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.EdgeMessage;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Response to a profile query, carrying the current profile.
 */
@JsonTypeName("profileQueryResult")
public class ProfileQueryResult extends EdgeMessage
{
	private static final long serialVersionUID = -2434317798942921334L;

	public final static String pojoName = "profileQueryResult";

	public final static String transactionIDProperty = "tid";

	public final static String currentProfileProperty = "pfl";

	@JsonProperty(transactionIDProperty)
	private String transactionId;

	@JsonProperty(currentProfileProperty)
	private Profile currentProfile;

	public ProfileQueryResult()
	{

	}

	/**
	 * Values are stored as given; a null profile is kept and compared as null.
	 */
	public ProfileQueryResult(Long timestamp, String sourceId, String transactionId, Profile currentProfile)
	{
		super(timestamp, sourceId);
		this.transactionId = transactionId;
		this.currentProfile = currentProfile;
	}

	public String getTransactionId()
	{
		return transactionId;
	}

	public Profile getCurrentProfile()
	{
		return currentProfile;
	}

	@Override
	public String toString()
	{
		return "ProfileQueryResult{" +
				", transactionId='" + transactionId + '\'' +
				", currentProfile=" + currentProfile +
				'}';
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;

		// This instanceof check, unlike the exact-class checks in other results, lets subclass
		// instances compare equal.
		if (!(o instanceof ProfileQueryResult)) return false;
		if (!super.equals(o)) return false;

		ProfileQueryResult that = (ProfileQueryResult) o;

		if (currentProfile != null ? !currentProfile.equals(that.currentProfile) : that.currentProfile != null)
		{
			return false;
		}
		if (transactionId != null ? !transactionId.equals(that.transactionId) : that.transactionId != null) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// With base hash h the result is 31*(31*h + tid hash) + profile hash, with null fields
		// counting as 0.
		int result = super.hashCode();
		result = 31 * result + (transactionId != null ? transactionId.hashCode() : 0);
		result = 31 * result + (currentProfile != null ? currentProfile.hashCode() : 0);
		return result;
	}
}
