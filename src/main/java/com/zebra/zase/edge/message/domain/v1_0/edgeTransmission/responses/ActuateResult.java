/*
 * Jackson builds this through the no-argument constructor and fills the annotated private fields.
 * The other constructor hands the timestamp and source id to EdgeMessage and keeps the transaction
 * id and resources.
 */
package com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.responses;

import com.zebra.zase.edge.message.domain.v1_0.edgeTransmission.EdgeMessage;

import java.util.Map;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonTypeName;

/**
 * The resources a device holds after an actuation.
 */
@JsonTypeName("actuateResult")
public class ActuateResult extends EdgeMessage
{
	private static final long serialVersionUID = -1861180467713386225L;

	public final static String pojoName = "actuateResult";

	public final static String transactionIDProperty = "tid";

	public final static String resourcesProperty = "res";

	@JsonProperty(transactionIDProperty)
	private String transactionId;

	/**
	 * Keys are strings here, for example "29", whereas Device works with Integer keys.
	 */
	@JsonProperty(resourcesProperty)
	private Map<String, String> resources;

	public ActuateResult()
	{

	}

	public ActuateResult(Long timestamp, String sourceId, String transactionId, Map<String, String> resources)
	{
		super(timestamp, sourceId);
		this.transactionId = transactionId;
		this.resources = resources;
	}
}
