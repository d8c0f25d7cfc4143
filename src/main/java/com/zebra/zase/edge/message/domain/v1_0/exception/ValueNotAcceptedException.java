/*
 * Unchecked exception with no fields or messages of its own, so callers need not declare it.
 */
package com.zebra.zase.edge.message.domain.v1_0.exception;

public class ValueNotAcceptedException extends RuntimeException {

	private static final long serialVersionUID = 4348212739376776725L;

}
