/*
 * Declares a single method that takes a StringBuilder and returns a String.
 */
package com.zebra.zase.edge.message.domain.v1_0.util;

public interface Stringable {
    String toString(StringBuilder stringBuilder);
}
