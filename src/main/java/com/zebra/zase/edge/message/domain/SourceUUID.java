/*
 * Derives a repeatable id for a source by SHA-1 hashing "type:SERIAL:" followed by the SALT
 * characters, then writing the 20-byte digest as 40 lowercase hex characters.
 */
package com.zebra.zase.edge.message.domain;

import com.zebra.zase.edge.message.domain.v1_0.DiscoveredSource;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SourceUUID
{
    private static final char[] HEX_CHAR_ARRAY = "0123456789abcdef".toCharArray();
    private static final char[] SALT = "SALT_PLACEHOLDER".toCharArray();

    public static String getUuidFromSource(DiscoveredSource discoveredSource)
    {
        return getUuidFromSource(discoveredSource.getSourceType(), discoveredSource.getSerialNumber());
    }

    public static String getUuidFromSource(String type, String serialNumber)
    {
        try {
            // The serial is upper-cased, so serials that differ only in case get the same id,
            // while the type keeps its case. A null type or serial throws NullPointerException at
            // length().
            String encodedString = new StringBuilder(type.length() + serialNumber.length() + SALT.length + 2)
                    .append(type).append(':')
                    .append(serialNumber.toUpperCase()).append(':')
                    .append(SALT).toString();

            MessageDigest md = MessageDigest.getInstance("SHA-1");
            return byteArrayToHexString(md.digest(encodedString.getBytes()));
        } catch (NoSuchAlgorithmException e) {
            // The checked NoSuchAlgorithmException is turned into the unchecked
            // HashAlgorithmNotFound.
            throw new HashAlgorithmNotFound();
        }
    }

    private static String byteArrayToHexString(byte[] bytes)
    {
        char[] hexChars = new char[bytes.length * 2];
        // j is reset after i++ to 2*i, so byte i fills characters 2i and 2i+1. For example, byte
        // 0xAB gives bite 171, high nibble 10 gives 'a' and low nibble 11 gives 'b'.
        for (int i = 0, j = 0; i < bytes.length; i++, j = i << 1) {
            int bite = bytes[i] & 0xFF;
            hexChars[j] = HEX_CHAR_ARRAY[bite >>> 4]; // High nibble
            hexChars[j + 1] = HEX_CHAR_ARRAY[bite & 0x0F]; // Low nibble
        }
        return new String(hexChars);
    }
}
