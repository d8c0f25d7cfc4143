/*
 * Message carrying a per-device status snapshot that maps device UUID strings to SourceStatus
 * values. Jackson serializes it under the type name "deviceInfo", with the map under the key
 * "sts". Timestamp and source go to EdgeMessage, and the super calls bring them into equals and
 * hashCode.
 */
package com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.timed;

import com.zebra.zase.edge.message.domain.v1_0.SourceStatus;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.EdgeMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName(value = DeviceData.pojoName)
public class DeviceData extends EdgeMessage {

	private static final long serialVersionUID = -5821349489582939889L;
	
	public static final String pojoName = "deviceInfo";
	public static final String deviceUUIDToDeviceStatusMapProperty = "sts";
	
	@JsonProperty(value = deviceUUIDToDeviceStatusMapProperty)
	Map<String, SourceStatus> deviceUUIDToDeviceStatusMap;

	/**
	 * Starts with an empty map so the getter and equals work on an instance that has not been
	 * filled in yet.
	 */
	public DeviceData() {
		this.deviceUUIDToDeviceStatusMap = new HashMap<String, SourceStatus>();
	}
	
	public DeviceData(Long timestamp, String source, Map<String, SourceStatus> deviceUUIDToDeviceStatusMap) {
		
		super(timestamp, source);
		// Keeps the caller's map by reference, so later changes the caller makes to that map show
		// up in this message.
		this.deviceUUIDToDeviceStatusMap = deviceUUIDToDeviceStatusMap;
	}

	public Map<String, SourceStatus> getDeviceUUIDToDeviceStatusMap() {
		// Returns a read-only view, so callers cannot edit the status map through this message,
		// although changes to the underlying map still show through.
		return Collections.unmodifiableMap(deviceUUIDToDeviceStatusMap);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof DeviceData)) return false;
		if (!super.equals(o)) return false;

		DeviceData that = (DeviceData) o;

		// A null map is equal only to another null map.
		if (deviceUUIDToDeviceStatusMap != null ? !deviceUUIDToDeviceStatusMap.equals(that.deviceUUIDToDeviceStatusMap) : that.deviceUUIDToDeviceStatusMap != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (deviceUUIDToDeviceStatusMap != null ? deviceUUIDToDeviceStatusMap.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "DeviceData{" +
				"deviceUUIDToDeviceStatusMap=" + deviceUUIDToDeviceStatusMap +
				'}';
	}
}
