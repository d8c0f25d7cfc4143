/*
 * Reports a list of discovered sources from the edge, serialized as discoveryNotification with the
 * list under fnd and a string map of arguments under arg. Every constructor seeds the arguments
 * with endpoint set to doublecoap. The four-argument constructor then lays the caller's entries
 * over that default. Getters hand out read-only views, and equality ignores the arguments map.
 */
package com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.event;

import com.zebra.zase.edge.message.domain.v1_0.DiscoveredSource;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.EdgeMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Discovery notification that contains a collection of discovered sources.
 */
@JsonTypeName("discoveryNotification")
public class DiscoveryNotification extends EdgeMessage
{
	private static final long serialVersionUID = -502503504970659056L;

	public static final String ENDPOINT_KEY = "endpoint";

	public static final String ENDPOINT_DEFAULT_VALUE = "doublecoap";

	public static final String pojoName = "discoveryNotification";

	public static final String discoveredSourceListProperty = "fnd";

	public static final String argumentsProperty = "arg";

	@JsonProperty(discoveredSourceListProperty)
	private List<DiscoveredSource> discoveredSourceList;

	@JsonProperty(argumentsProperty)
	private Map<String, String> arguments;

	public DiscoveryNotification()
	{
		generateDefaultArguments();
	}

	/**
	 * Replaces the map with a fresh one holding only the endpoint default, so it must run before
	 * any caller arguments are merged.
	 */
	private void generateDefaultArguments()
	{
		arguments = new HashMap<String, String>();
		arguments.put(ENDPOINT_KEY, ENDPOINT_DEFAULT_VALUE);
	}

	public DiscoveryNotification(Long timestamp, String sourceId, List<DiscoveredSource> discoveredSourceList)
	{
		super(timestamp, sourceId);
		generateDefaultArguments();
		this.discoveredSourceList = discoveredSourceList;
	}

	/**
	 * Delegation runs first so the default map exists. putAll then overwrites matching keys:
	 * passing endpoint=x gives endpoint=x, and other caller keys are added beside it. The map
	 * passed in must not be null.
	 */
	public DiscoveryNotification(long timestamp, String sourceId, List<DiscoveredSource> discoveredSourceList,
								 Map<String, String> arguments)
	{
		this(timestamp, sourceId, discoveredSourceList);
		this.arguments.putAll(arguments);
	}

	/**
	 * Wraps the stored list in a read-only view, not a copy, so later changes made through the
	 * list given to the constructor still show.
	 */
	public List<DiscoveredSource> getDiscoveredSourceList()
	{
		return Collections.unmodifiableList(discoveredSourceList);
	}

	public Map<String, String> getArguments()
	{
		return Collections.unmodifiableMap(arguments);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;

		if (!(o instanceof DiscoveryNotification)) return false;
		if (!super.equals(o)) return false;

		DiscoveryNotification that = (DiscoveryNotification) o;

		// Only the source list is compared beyond the base fields, so two notifications that
		// differ only in arguments are equal.
		if (discoveredSourceList != null ? !discoveredSourceList.equals(that.discoveredSourceList) : that.discoveredSourceList != null)
			return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + (discoveredSourceList != null ? discoveredSourceList.hashCode() : 0);
		return result;
	}

	@Override
	public String toString()
	{
		return "DiscoveryNotification{" +
				"discoveredSourceList=" + discoveredSourceList +
				'}';
	}
}
