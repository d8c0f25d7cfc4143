/*
 * A per-source status report holding a state map, a transaction id and the set of keys that
 * failed, written to JSON under the short names sts, tid and fks. Unlike Profile and CloudCommand,
 * its equals and hashCode tolerate null in every field. A status built with nulls can therefore
 * still be compared and hashed.
 */
package com.zebra.zase.edge.message.domain.v1_0;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName( value = SourceStatus.pojoName )
public class SourceStatus implements Serializable
{
    private static final long serialVersionUID = 3669127095747502961L;

    public static final String pojoName = "srcStatus";
    public static final String statusToStateMapProperty = "sts";

    private static final String transactionIdProperty = "tid";
    private static final String failedKeysProperty = "fks";

    @JsonProperty(statusToStateMapProperty)
    private Map<String, String> statusToStateMap;

    @JsonProperty(transactionIdProperty)
    private String transactionId;

    @JsonProperty(failedKeysProperty)
    private Set<String> failedKeys;

    /**
     * The no-arg form gives empty, mutable collections but leaves transactionId null.
     */
    public SourceStatus()
    {
        this.statusToStateMap = new HashMap<>();
        this.failedKeys = new HashSet<>();
    }

    /**
     * Stores the caller's map and set as given, without copying them. Changes the caller makes
     * afterwards are visible here and can alter the hash.
     */
    public SourceStatus( Map<String, String> statusToStateMap, String transactionId, Set<String> failedKeys )
    {
        this.statusToStateMap = statusToStateMap;
        this.transactionId = transactionId;
        this.failedKeys = failedKeys;
    }

    public Map<String, String> getStatusToStateMap()
    {
        return statusToStateMap;
    }

    public void setStatusToStateMap( Map<String, String> statusToStateMap )
    {
        this.statusToStateMap = statusToStateMap;
    }

    @JsonIgnore
    public String getTransactionId()
    {
        return transactionId;
    }

    public void setTransactionId( String transactionId )
    {
        this.transactionId = transactionId;
    }

    public Set<String> getFailedKeys()
    {
        return failedKeys;
    }

    public void setFailedKeys( Set<String> failedKeys )
    {
        this.failedKeys = failedKeys;
    }

    @Override
    public String toString()
    {
        return "SourceStatus{" +
                "transactionId=" + transactionId +
                "statusToStateMap=" + statusToStateMap +
                "failedKeys=" + failedKeys +
                '}';
    }


	/**
	 * Combines the fields in the order failedKeys, statusToStateMap, transactionId, using 0 for a
	 * null field. With all three null, the result is 31*(31*(31*1+0)+0)+0 = 29791.
	 */
	@Override
	public int hashCode()
    {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((failedKeys == null) ? 0 : failedKeys.hashCode());
		result = prime
				* result
				+ ((statusToStateMap == null) ? 0
						: statusToStateMap.hashCode());
        result = prime * result
                + ((transactionId == null) ? 0 : transactionId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
    {
		if( this == obj ) return true;
		if( obj == null ) return false;
		// Uses getClass rather than instanceof, so a subclass instance is never equal to a plain
		// SourceStatus, and equals stays symmetric.
		if( getClass() != obj.getClass() ) return false;

        SourceStatus other = (SourceStatus)obj;

		// Each field check treats two nulls as equal and null against non-null as unequal, which
		// matches the null handling in hashCode.
		if( failedKeys == null )
        {
			if( other.failedKeys != null ) return false;
		}
        else if( !failedKeys.equals( other.failedKeys ) )
        {
            return false;
        }

		if( statusToStateMap == null )
        {
			if( other.statusToStateMap != null ) return false;
		}
        else if( !statusToStateMap.equals( other.statusToStateMap ) )
        {
            return false;
        }

        if( transactionId == null )
        {
            if( other.transactionId != null ) return false;
        }
        else if( !transactionId.equals( other.transactionId ) )
        {
            return false;
        }

        return true;
	}
}
