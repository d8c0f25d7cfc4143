/*
 * Answers a request for all sources with the list of discovered sources and the transaction id of
 * that request, serialized as getAllSourcesResult under the keys tid and fnd. Equality needs
 * matching base fields, the same exact class, an equal list and an equal transaction id.
 */
package com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses;

import com.zebra.zase.edge.message.domain.v1_0.DiscoveredSource;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.EdgeMessage;

import java.util.List;
import java.util.Objects;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Response message for the get all sources request.
 */
@JsonTypeName("getAllSourcesResult")
public class GetAllSourcesResult extends EdgeMessage
{
	/**
	 * Never change this!
	 */
	private final static long serialVersionUID = -683627448590955539L;

	public final static String pojoName = "getAllSourcesResult";

	public final static String transactionIdProperty = "tid";

	public final static String discoveredSourceListProperty = "fnd";
	
	@JsonProperty(transactionIdProperty)
	private String transactionId;

	@JsonProperty(discoveredSourceListProperty)
	private List<DiscoveredSource> discoveredSourceList;

	/**
	 * Fields stay null and the timestamp takes the base default of -1.
	 */
	public GetAllSourcesResult()
	{
		super();
	}
	
	public GetAllSourcesResult(Long timestamp, String sourceId, String transactionId, List<DiscoveredSource> discoveredSources)
	{
		super(timestamp, sourceId);
		this.transactionId = transactionId;
		this.discoveredSourceList = discoveredSources;
	}
	
	public String getTransactionId()
	{
		return this.transactionId;
	}

	/**
	 * Returns the stored list itself, so callers can change this result's contents through it.
	 */
	public List<DiscoveredSource> getDiscoveredSources()
	{
		return this.discoveredSourceList;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		// Transaction id is not hashed; equal results still hash alike.
		result = prime * result + ((discoveredSourceList == null) ? 0 : discoveredSourceList.hashCode());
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
		GetAllSourcesResult other = (GetAllSourcesResult) obj;
		// Objects.equals treats two nulls as equal and a null against a list as unequal; list
		// equality also needs the same element order.
		return Objects.equals(discoveredSourceList, other.discoveredSourceList)
				&& Objects.equals(transactionId, other.transactionId);
	}

	@Override
	public String toString()
	{
		return "GetAllSourcesResult [discoveredSourceList=" + discoveredSourceList + "]";
	}
}
