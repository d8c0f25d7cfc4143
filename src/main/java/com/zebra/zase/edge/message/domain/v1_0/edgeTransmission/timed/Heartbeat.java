/*
 * Heartbeat message mapping a device key string to its HeartbeatStatus. Jackson serializes it
 * under the type name "heartbeat", with the map under "sts". That is the same property key
 * DeviceData uses, so only the type names tell the two apart. Timestamp and source go to
 * EdgeMessage and take part in equals and hashCode.
 */
package com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.timed;

import com.zebra.zase.edge.message.domain.v1_0.HeartbeatStatus;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.EdgeMessage;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName(value = Heartbeat.pojoName)
public class Heartbeat extends EdgeMessage {

	private static final long serialVersionUID = 5603756778196194464L;
	
	public static final String pojoName = "heartbeat";
	public static final String deviceToHeartbeatStatusMapProperty = "sts";

	@JsonProperty(value = deviceToHeartbeatStatusMapProperty)
	private Map<String, HeartbeatStatus> deviceToHeartbeatStatusMap;

    public Heartbeat() {
    	this.deviceToHeartbeatStatusMap = new HashMap<String, HeartbeatStatus>();
    }
	public Heartbeat(Long timestamp, String source, Map<String, HeartbeatStatus> deviceToHeartbeatStatusMap) {
		super(timestamp, source);
		this.deviceToHeartbeatStatusMap = deviceToHeartbeatStatusMap;
	}

	public Map<String, HeartbeatStatus> getDeviceToHeartbeatStatusMap() {
		// Returns the live map, so callers can add or remove entries on this message directly.
		return deviceToHeartbeatStatusMap;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Heartbeat)) return false;
		if (!super.equals(o)) return false;

		Heartbeat heartbeat = (Heartbeat) o;

		// Assumes the map is non-null, as both constructors expect.
		if (!deviceToHeartbeatStatusMap.equals(heartbeat.deviceToHeartbeatStatusMap)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + deviceToHeartbeatStatusMap.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "Heartbeat{" +
				"deviceToHeartbeatStatusMap=" + deviceToHeartbeatStatusMap +
				'}';
	}
}
