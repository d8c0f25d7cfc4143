/*
 * Carries a cloud command naming the set of integer data keys whose values a device should report,
 * serialized under the type name getDeviceData with the keys in the JSON property dks. Equality
 * and hashing build on the inherited command fields and add the key set.
 */
package com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source.management;

import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.CloudCommand;

import java.util.HashSet;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Command for retrieving device data.  The dataKeys field says exactly which keys/values to return in the response.
 */
@JsonTypeName("getDeviceData")
public class GetDeviceData extends CloudCommand
{
	private static final long serialVersionUID = -6800214264024900678L;

	public final static String pojoName = "getDeviceData";

	private final static String dataKeysProperty = "dks";

	@JsonProperty(dataKeysProperty)
	public Set<Integer> dataKeys;

	/**
	 * Starts with an empty set rather than null, so a command built without keys has an empty key
	 * set.
	 */
	public GetDeviceData()
	{
		super();
		this.dataKeys = new HashSet<Integer>();
	}
	
	/**
	 * Stores the caller's set as given, without copying, so later changes to that set show in this
	 * command; a null set stays null.
	 */
	public GetDeviceData(String sourceId, String transactionId, Long timestamp, Set<Integer> dataKeys)
	{
		super(sourceId, transactionId, timestamp);
		this.dataKeys = dataKeys;
	}

	public Set<Integer> getDataKeys()
	{
		return dataKeys;
	}

	public void setDataKeys(Set<Integer> dataKeys)
	{
		this.dataKeys = dataKeys;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		// A null key set counts as 0, so the result is 31 times the inherited hash.
		result = prime * result + ((dataKeys == null) ? 0 : dataKeys.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		GetDeviceData other = (GetDeviceData) obj;
		// Set equality ignores order, so keys {1, 2} match keys {2, 1}; a null set matches only
		// another null set.
		if (dataKeys == null)
		{
			if (other.dataKeys != null)
				return false;
		}
		else if (!dataKeys.equals(other.dataKeys))
			return false;
		return true;
	}
}
