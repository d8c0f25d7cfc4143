/*
 * Unchecked exception, with no message, that SourceUUID throws when SHA-1 is unavailable.
 */
package com.zebra.zase.edge.message.domain;

public class HashAlgorithmNotFound extends RuntimeException
{
    private static final long serialVersionUID = -823797871894428113L;

    public HashAlgorithmNotFound()
    {
    }
}
