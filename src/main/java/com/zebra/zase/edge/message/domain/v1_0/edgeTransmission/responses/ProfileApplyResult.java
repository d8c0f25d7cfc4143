/*
 * Reports the outcome of applying a profile from the cloud: the transaction id, the profile now in
 * effect and the keys that failed, under the JSON keys tid, pfl and fld. Equality builds on the
 * base timestamp and source id and adds all three fields. The hash mixes the same three fields
 * into the base hash, so equal results hash alike.
 */
package com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses;

import com.zebra.zase.edge.message.domain.v1_0.Profile;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.EdgeMessage;

import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Notification about result of profile apply request issued from the Cloud.  Indicates
 * not only whether the apply was successful, but also if any keys failed to apply.
 */
@JsonTypeName("profileApplyResult")
public class ProfileApplyResult extends EdgeMessage
{
	private static final long serialVersionUID = -2434317798942921334L;

	public final static String pojoName = "profileApplyResult";

	public final static String transactionIDProperty = "tid";

	public final static String currentProfileProperty = "pfl";

	public final static String keysThatFailedToApplyProperty = "fld";

	@JsonProperty(transactionIDProperty)
	private String transactionId;

	@JsonProperty(currentProfileProperty)
	private Profile currentProfile;

	/**
	 * A null list and an empty list are different values here, and equals treats them as unequal.
	 */
	@JsonProperty(keysThatFailedToApplyProperty)
	private List<String> keysThatFailedToApply;

	public ProfileApplyResult()
	{

	}

	/**
	 * All values are stored as given, without copying the list, so later changes to it show in
	 * this result.
	 */
	public ProfileApplyResult(Long timestamp, String sourceId, String transactionId, Profile currentProfile, List<String> keysThatFailedToApply)
	{
		super(timestamp, sourceId);
		this.transactionId = transactionId;
		this.currentProfile = currentProfile;
		this.keysThatFailedToApply = keysThatFailedToApply;
	}

	public String getTransactionId()
	{
		return transactionId;
	}

	public Profile getCurrentProfile()
	{
		return currentProfile;
	}

	public List<String> getKeysThatFailedToApply()
	{
		return keysThatFailedToApply;
	}

	@Override
	public String toString()
	{
		return "ProfileApplyResult{" +
				", transactionId='" + transactionId + '\'' +
				", currentProfile=" + currentProfile +
				", keysThatFailedToApply=" + keysThatFailedToApply +
				'}';
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;

		// Uses instanceof, so an instance of a subclass can pass this check.
		if (!(o instanceof ProfileApplyResult)) return false;
		if (!super.equals(o)) return false;

		ProfileApplyResult that = (ProfileApplyResult) o;

		if (currentProfile != null ? !currentProfile.equals(that.currentProfile) : that.currentProfile != null)
		{
			return false;
		}
		if (keysThatFailedToApply != null ? !keysThatFailedToApply.equals(that.keysThatFailedToApply) : that.keysThatFailedToApply != null)
		{
			return false;
		}
		if (transactionId != null ? !transactionId.equals(that.transactionId) : that.transactionId != null) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		// With base hash h the result is 31*(31*(31*h + tid) + profile) + failed keys, where each
		// null term counts as 0.
		int result = super.hashCode();
		result = 31 * result + (transactionId != null ? transactionId.hashCode() : 0);
		result = 31 * result + (currentProfile != null ? currentProfile.hashCode() : 0);
		result = 31 * result + (keysThatFailedToApply != null ? keysThatFailedToApply.hashCode() : 0);
		return result;
	}
}
