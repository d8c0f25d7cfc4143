/*
 * Asks for all sources as a cloud command, which Jackson serialises under the type name
 * getAllSources with one long duration under the JSON key dur. Equality adds a comparison of that
 * duration after the superclass check.
 */
package com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source;

import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.CloudCommand;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("getAllSources")
public class GetAllSources  extends CloudCommand {

	private static final long serialVersionUID = -5491844385137184609L;
	private static final String durationToScanProperty = "dur";
	public static final String pojoName = "getAllSources";

	/**
	 * Being a primitive, the duration stays 0 when a message has no dur key.
	 */
	@JsonProperty(durationToScanProperty)
	private long duration;

	public GetAllSources() {
		// Required by Jackson Serialization... 
	}
	
	public GetAllSources(String sourceId, String transactionId, long timestamp, long durationToScan) {
		super(sourceId, transactionId, timestamp);
		this.duration = durationToScan;
	}

	public long getDuration() {
		return this.duration;
	}

	@Override
	public boolean equals(Object other) {
		if(!super.equals(other)) return false;
		// This instanceof test admits subclasses of GetAllSources as well.
		if(!(other instanceof GetAllSources)) return false;
		
		GetAllSources that = (GetAllSources) other;
		
		return (this.duration == that.duration);
	}
}
