/*
 * Jackson fills the three annotated private fields through the no-argument constructor. The other
 * constructor passes timestamp and source id up to EdgeMessage.
 */
package com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses;

import com.zebra.zase.edge.message.domain.v1_0.ExecutionStatus;
import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.EdgeMessage;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * Reports how far the device got with the command of a transaction.
 */
@JsonTypeName("commandExecutionStatus")
public class CommandExecutionStatus extends EdgeMessage
{
	private static final long serialVersionUID = 8409571744006420186L;

	public final static String pojoName = "commandExecutionStatus";

	public final static String transactionIDProperty = "tid";

	public final static String messageProperty = "msg";

	public final static String statusProperty = "sts";

	/**
	 * ClientTest reads this back as null for a message whose transaction could not be read.
	 */
	@JsonProperty(transactionIDProperty)
	private String transactionId;

	@JsonProperty(messageProperty)
	private String message;

	/**
	 * ClientTest reads sts as a number: 1 and then 2 for a handled command, or 1 and then 4, or 4
	 * alone.
	 */
	@JsonProperty(statusProperty)
	private ExecutionStatus status;

	public CommandExecutionStatus()
	{

	}

	public CommandExecutionStatus(Long timestamp, String sourceId, String transactionId, String message, ExecutionStatus status)
	{
		super(timestamp, sourceId);
		this.transactionId = transactionId;
		this.message = message;
		this.status = status;
	}
}
