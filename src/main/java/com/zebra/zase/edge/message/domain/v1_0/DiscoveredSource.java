/*
 * Holds one source as five strings, written to JSON under short keys through field access. Getter
 * auto-detection is turned off, so the getters add no JSON properties. equals and hashCode compare
 * all five fields, so two sources differing only in IP address or port are unequal even though
 * their UUID, built from type and serial, is the same.
 */
package com.zebra.zase.edge.message.domain.v1_0;

import java.io.Serializable;
import java.util.Objects;

import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A source found by a device: what discovery notifications and source lists carry, and what its
 * UUID is made from (type and serial number).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class DiscoveredSource implements Serializable
{
	private static final long serialVersionUID = 2270433508519186446L;

	/**
	 * These constants serve as the JSON key names, so changing one changes the wire format;
	 * ClientTest reads "sn" out of a discovery message.
	 */
	public static final String serialNumberProperty = "sn";
	public static final String ipAddressProperty = "ip";
	public static final String portProperty = "p";
	public static final String sourceTypeProperty = "st";
	public static final String manufacturerProperty = "mfr";

	@JsonProperty(serialNumberProperty)
	private String serialNumber;

	@JsonProperty(ipAddressProperty)
	private String ipAddress;

	/**
	 * The port is held as text, for example "9100", not as a number.
	 */
	@JsonProperty(portProperty)
	private String port;

	@JsonProperty(sourceTypeProperty)
	private String sourceType;

	@JsonProperty(manufacturerProperty)
	private String manufacturer;

	public DiscoveredSource()
	{
		// Required by Jackson Serialization
	}

	public DiscoveredSource(String serialNumber, String ipAddress, String port, String sourceType, String manufacturer)
	{
		this.serialNumber = serialNumber;
		this.ipAddress = ipAddress;
		this.port = port;
		this.sourceType = sourceType;
		this.manufacturer = manufacturer;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public String getSourceType()
	{
		return sourceType;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		// instanceof also returns false for null and accepts subclasses.
		if (!(o instanceof DiscoveredSource)) return false;

		DiscoveredSource that = (DiscoveredSource) o;

		return Objects.equals(serialNumber, that.serialNumber) && Objects.equals(ipAddress, that.ipAddress)
				&& Objects.equals(port, that.port) && Objects.equals(sourceType, that.sourceType)
				&& Objects.equals(manufacturer, that.manufacturer);
	}

	@Override
	public int hashCode()
	{
		return Objects.hash(serialNumber, ipAddress, port, sourceType, manufacturer);
	}

	@Override
	public String toString()
	{
		return "DiscoveredSource{" +
				"serialNumber='" + serialNumber + '\'' +
				", ipAddress='" + ipAddress + '\'' +
				", port='" + port + '\'' +
				", sourceType='" + sourceType + '\'' +
				", manufacturer='" + manufacturer + '\'' +
				'}';
	}
}
