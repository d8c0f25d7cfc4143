/*
 * Asks to add a new source, given by IP address and port, as a cloud command. Jackson serialises
 * it under the type name sourceAdd with the JSON keys ip and p. Equality and hashing fold both
 * fields into the superclass result, and toString shows only these two fields.
 */
package com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.source;

import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.CloudCommand;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("sourceAdd")
public class SourceAdd extends CloudCommand {

	private static final long serialVersionUID = 4678133007308956666L;
	
	public static final String pojoName = "sourceAdd";
	public static final String newSourceIPAddressProperty = "ip";
	public static final String newSourcePortNumberProperty = "p";

	/**
	 * The defaults, an empty string here and -1 for the port, give an object from the no-argument
	 * constructor non-null fields for equals and hashCode to call methods on.
	 */
	@JsonProperty(newSourceIPAddressProperty)
	private String newSourceIPAddress = "";

	@JsonProperty(newSourcePortNumberProperty)
	private Integer newSourcePortNumber = -1;

	public SourceAdd() {
		// Required by Jackson Serialization
	}
	
	public SourceAdd(String sourceId, String transactionId, Long timestamp, String newSourceIPAddress, Integer newSourcePortNumber) {
		super(sourceId, transactionId, timestamp);
		this.newSourceIPAddress = newSourceIPAddress;
		this.newSourcePortNumber = newSourcePortNumber;
	}

	public String getNewSourceIPAddress() {
		return newSourceIPAddress;
	}

	public Integer getNewSourcePortNumber() {
		return newSourcePortNumber;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SourceAdd)) return false;

		if(!super.equals(o)) return false;

		SourceAdd sourceAdd = (SourceAdd) o;

		// The IP address must match as exact text, and the ports compare by value, so an Integer
		// 8080 equals another 8080.
		if (!newSourceIPAddress.equals(sourceAdd.newSourceIPAddress)) return false;
		if (!newSourcePortNumber.equals(sourceAdd.newSourcePortNumber)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		// For superclass hash s, the result is 31*(31*s + ipHash) + port, since an Integer hashes
		// to its own value.
		result = 31 * result + newSourceIPAddress.hashCode();
		result = 31 * result + newSourcePortNumber.hashCode();
		return result;
	}

	@Override
	public String toString() {
		return "SourceAdd{" +
				"newSourceIPAddress='" + newSourceIPAddress + '\'' +
				", newSourcePortNumber=" + newSourcePortNumber +
				'}';
	}
}
