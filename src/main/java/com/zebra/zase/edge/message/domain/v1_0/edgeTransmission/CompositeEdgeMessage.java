/*
 * An edge message with no fields of its own, written under the JSON type name
 * compositeEdgeMessage.
 */
package com.zebra.zase.edge.message.domain.v1_0.edgeTransmission;

import org.codehaus.jackson.annotate.JsonTypeName;

@JsonTypeName("compositeEdgeMessage")
public class CompositeEdgeMessage extends EdgeMessage
{
	private static final long serialVersionUID = -3351226717389437620L;

	public final static String pojoName = "compositeEdgeMessage";

	public CompositeEdgeMessage()
	{

	}
}
