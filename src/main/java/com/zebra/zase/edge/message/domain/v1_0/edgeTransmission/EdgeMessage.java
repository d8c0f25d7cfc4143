/*
 * Defines the common base of the messages sent from the edge: each carries a fixed version, a
 * timestamp and a source id, serialized under the short JSON keys ver, t and sid. Jackson reads
 * and writes fields directly and ignores getters. It wraps each message in an object whose single
 * key is the subtype's type name, taken from the subtype list declared on the class. Equality
 * compares timestamp and source id, while the hash uses only the timestamp.
 */
package com.zebra.zase.edge.message.domain.v1_0.edgeTransmission;

import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.event.DiscoveryNotification;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.ActuateResult;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.CommandExecutionStatus;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.ExecuteZplResult;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.GetAllSourcesResult;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.ProfileApplyResult;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses.ProfileQueryResult;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.timed.DeviceData;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.timed.Heartbeat;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonSubTypes;
import org.codehaus.jackson.annotate.JsonTypeInfo;

/**
 * Root of the hierarchy of edge messages, such as device data, discovery notification, heartbeat, etc.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.WRAPPER_OBJECT)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonSubTypes({
		@JsonSubTypes.Type(value = ProfileApplyResult.class),
		@JsonSubTypes.Type(value = ProfileQueryResult.class),
		@JsonSubTypes.Type(value = DeviceData.class),
		@JsonSubTypes.Type(value = Heartbeat.class),
		@JsonSubTypes.Type(value = DiscoveryNotification.class),
		@JsonSubTypes.Type(value = GetAllSourcesResult.class),
		@JsonSubTypes.Type(value = CommandExecutionStatus.class),
		@JsonSubTypes.Type(value = ExecuteZplResult.class),
		@JsonSubTypes.Type(value = CompositeEdgeMessage.class),
		@JsonSubTypes.Type(value = ActuateResult.class),
})
public abstract class EdgeMessage implements Serializable
{
	private static final long serialVersionUID = 5427305755542539065L;

	public final static String timestampProperty = "t";

	public final static String versionProperty = "ver";

	public final static String sourceIdProperty = "sid";

	// Serialized from the field itself, since field visibility is ANY and getters are hidden from
	// Jackson; equals and hashCode ignore it.
	@JsonProperty(versionProperty)
	private final String version = "1_0";

	@JsonProperty(timestampProperty)
	private Long timestamp;

	@JsonProperty(sourceIdProperty)
	private String sourceId;

	// Subclass no-argument constructors that chain here start with timestamp -1 and a null source
	// id.
	public EdgeMessage()
	{
		// default value when no timestamp is given
		timestamp = -1L;
	}

	// Stores both values as given, so a null timestamp stays null instead of taking the -1
	// default.
	public EdgeMessage(Long timestamp, String sourceId)
	{
		super();
		this.timestamp = timestamp;
		this.sourceId = sourceId;
	}

	public String getSourceId()
	{
		return sourceId;
	}


	public Long getTimestamp()
	{
		return timestamp;
	}
	
	public void setTimestamp(Long timestamp)
	{
		this.timestamp = timestamp;
	}

	// Returns the same literal the version field is initialized with, without reading the field.
	public String getVersion()
	{
		return "1_0";
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;

		// An instanceof check also rejects null, so subclasses that call this first get null
		// handling from it.
		if (!(o instanceof EdgeMessage)) return false;

		EdgeMessage that = (EdgeMessage) o;

		if (timestamp != null ? !timestamp.equals(that.timestamp) : that.timestamp != null) return false;
		if (sourceId != null ? !sourceId.equals(that.sourceId) : that.sourceId != null) return false;

		return true;
	}

	// Hashing only the timestamp keeps the contract with equals: equal messages share a timestamp
	// and so share a hash, while messages that differ only in source id collide but stay unequal.
	@Override
	public int hashCode()
	{
		return timestamp != null ? timestamp.hashCode() : 0;
	}

	@Override
	public String toString()
	{
		return "EdgeMessage{" +
				"timestamp=" + timestamp +
				'}';
	}
}
