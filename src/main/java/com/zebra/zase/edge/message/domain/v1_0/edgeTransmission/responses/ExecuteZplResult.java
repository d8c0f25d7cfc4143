/*
 * Reports the outcome of a ZPL command the cloud requested. It carries the command text, the
 * device's response, a success flag and the transaction id it answers, under the JSON keys cmd,
 * rsp, suc and tid. Equality first defers to the base message fields, then requires the exact same
 * class, and compares the four fields through one null-safe helper.
 */
package com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses;

import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.EdgeMessage;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Notification about result of ZPL command request issued from the Cloud.
 */
@JsonTypeName("executeZplResult")
public class ExecuteZplResult extends EdgeMessage
{
	private static final long serialVersionUID = -7819591101473614779L;

	public final static String pojoName = "executeZplResult";

	private final static String zplCommandProperty = "cmd";

	private final static String zplResponseProperty = "rsp";

	private final static String zplSuccessProperty = "suc";

	private final static String transactionIdProperty = "tid";
	
	@JsonProperty(zplCommandProperty)
	private String zpl;
	
	@JsonProperty(zplResponseProperty)
	private String response;
	
	@JsonProperty(zplSuccessProperty)
	private Boolean success;
	
	@JsonProperty(transactionIdProperty)
	private String transactionId;

	/**
	 * Leaves all four fields null; the inherited timestamp starts at -1.
	 */
	public ExecuteZplResult()
	{

	}
	
	/**
	 * The transaction id comes third among the arguments, and every value is stored as given, null
	 * included.
	 */
	public ExecuteZplResult(Long timestamp, String sourceId, String transId, String zpl, String response, Boolean success)
	{
		super(timestamp, sourceId);
		this.zpl = zpl;
		this.response = response;
		this.success = success;
		this.transactionId = transId;
	}

	public String getZpl()
	{
		return zpl;
	}

	public String getResponse()
	{
		return response;
	}

	public Boolean getSuccess()
	{
		return success;
	}

	public String getTransactionId()
	{
		return transactionId;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((response == null) ? 0 : response.hashCode());
		result = prime * result + ((success == null) ? 0 : success.hashCode());
		result = prime * result + ((transactionId == null) ? 0 : transactionId.hashCode());
		result = prime * result + ((zpl == null) ? 0 : zpl.hashCode());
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
		ExecuteZplResult other = (ExecuteZplResult) obj;
		// Checks run in this order and stop at the first mismatch.
		if (isZPLComponentMismatch(this.response, other.response)
			|| isZPLComponentMismatch(this.success, other.success)
			|| isZPLComponentMismatch(this.transactionId, other.transactionId)
			|| isZPLComponentMismatch(this.zpl, other.zpl))
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns true when exactly one side is null, or when the first side is non-null and equals
	 * reports a difference; two nulls count as a match. Boolean, String and any other type go
	 * through Object.equals.
	 */
	private boolean isZPLComponentMismatch(Object currentComponent, Object otherComponent)
	{
		return currentComponent == null ? otherComponent != null : !currentComponent.equals(otherComponent);
	}
}
