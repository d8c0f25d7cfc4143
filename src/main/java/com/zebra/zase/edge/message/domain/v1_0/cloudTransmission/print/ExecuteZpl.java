/*
 * Carries a ZPL command text, an optional response condition and a wait value as a cloud command.
 * Jackson serialises it under the type name executeZpl, with the fields under the JSON keys cmd,
 * rsp and wt. The three constructors differ only in how many of these fields they set and leave
 * the rest at their field defaults. Equality, hashing and the string form each start from the
 * superclass result and then fold in these three fields.
 */
package com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.print;

import com.zebra.zase.edge.message.domain.v1_0.cloudTransmission.CloudCommand;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("executeZpl")
public class ExecuteZpl extends CloudCommand {

	private static final long serialVersionUID = -2585454853575354000L;
	public static final String pojoName = "executeZpl";
	
	private static final String zplCommandProperty = "cmd";
	private static final String zplResponseConditionProperty = "rsp";
	private static final String zplWaitProperty = "wt";

	@JsonProperty(zplCommandProperty)
	private String zpl = "";
	
	@JsonProperty(zplResponseConditionProperty)
	private String responseCondition = null;
	
	/**
	 * Field initialisers run after super() and before each constructor body, so the four- and
	 * five-argument constructors keep this 2000.
	 */
	@JsonProperty(zplWaitProperty)
	private Integer wait = 2000;

	public ExecuteZpl() {
		// Required as part of Jackson Serialization.  
	}
	
	public ExecuteZpl(String sourceId, String transactionId, Long timestamp, String zplCommand, String zplResponseCondition, Integer zplWait){
		super(sourceId, transactionId, timestamp);
		this.zpl = zplCommand;
		this.responseCondition = zplResponseCondition;
		this.wait = zplWait;
	}
	
	public ExecuteZpl(String sourceId, String transactionId, Long timestamp, String zplCommand, String zplResponseCondition){
		super(sourceId, transactionId, timestamp);
		this.zpl = zplCommand;
		this.responseCondition = zplResponseCondition;
	}
	
	/**
	 * Leaves responseCondition null and wait at 2000.
	 */
	public ExecuteZpl(String sourceId, String transactionId, Long timestamp, String zplCommand){
		super(sourceId, transactionId, timestamp);
		this.zpl = zplCommand;
	}

	// Getters 
	
	public String getZpl() {
		return zpl;
	}

	public Integer getWait() {
		return this.wait;
	}

	public String getResponseCondition() {
		return this.responseCondition;
	}

	// Hashcode / Equals / To String
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// A null field adds 0, which keeps hashing in line with equals treating two nulls as a
		// match.
		result = prime * result
				+ ((responseCondition == null) ? 0 : responseCondition.hashCode());
		result = prime * result
				+ ((wait == null) ? 0 : wait.hashCode());
		result = prime * result + ((zpl == null) ? 0 : zpl.hashCode());
		return result;
	}
	
	/**
	 *  These are optional attributes that the user may or may not supply.
	 *  Thus, if this.attribute != null && object.attribute != null they still need to be equal.
	 *		If this.attribute == null && object.attribute != null then they are not equal.
	 *			If this.attribute == null && object.attribute == null then they are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		// getClass rejects subclasses, where an instanceof test would admit them.
		if (getClass() != obj.getClass()) return false;
		ExecuteZpl other = (ExecuteZpl) obj;

		if(isZPLComponentMismatch(this.responseCondition, other.responseCondition)) return false;
		if(isZPLComponentMismatch(this.wait, other.wait)) return false;
		if(isZPLComponentMismatch(this.zpl, other.zpl)) return false;
		
		return true;
	}

	/**
	 * Two nulls match, and a null against a non-null is a mismatch. A non-null current value
	 * defers to its own equals, so "a" against null is also a mismatch.
	 */
	private boolean isZPLComponentMismatch(Object currentComponent, Object otherComponent) {
		boolean currentComponentIsNull = currentComponent == null;
		boolean otherComponentNotNull = otherComponent != null;
		return (currentComponentIsNull && otherComponentNotNull) ||
				(!currentComponentIsNull && !currentComponent.equals(otherComponent));
	}

	 
	@Override
	public String toString() {
		return toString(new StringBuilder());
	}
	
	@Override
	public String toString(StringBuilder childStringBuilder) {
		// For example, zpl "^XA^XZ", no response condition and wait 2000 give
		// ExecuteZPL{ZPL='^XA^XZ', responseCondition='null', zplWait='2000'}, since append writes
		// null as the text null.
		StringBuilder sb = new StringBuilder();
		sb.append("ExecuteZPL").append("{");
		
		sb.append("ZPL=").append("'").append(zpl).append("'").append(", ");
		sb.append("responseCondition=").append("'").append(responseCondition).append("'").append(", ");
		sb.append("zplWait=").append("'").append(wait).append("'");

		// A non-empty builder passed in is placed inside the braces after a comma; toString()
		// passes an empty one.
		if(childStringBuilder.length() != 0){
			sb.append(", ");
			sb.append(childStringBuilder);
		}
		
		sb.append("}");
		
		return super.toString(sb);
	}
}
