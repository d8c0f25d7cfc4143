/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.obnemex.coap.exception.CoapException;

/**
 * The options of a message that this replacement knows (RFC 7252, 5.10; Observe from RFC 7641).
 * Paths are kept as "/a/b" and queries as "a=1&b=2"; other options are skipped when read.
 */
public class ExHeaderOptions {
    private static final int ETAG = 4;
    private static final int OBSERVE = 6;
    private static final int LOCATION_PATH = 8;
    private static final int URI_PATH = 11;
    private static final int CONTENT_FORMAT = 12;
    private static final int MAX_AGE = 14;
    private static final int URI_QUERY = 15;

    private byte[] etag;
    private Integer observe;
    private String locationPath;
    private String uriPath;
    private Short contentFormat;
    private Long maxAge;
    private String uriQuery;

    public void setEtag(byte[] etag) {
        this.etag = etag;
    }

    public Integer getObserve() {
        return observe;
    }

    public void setObserve(Integer observe) {
        this.observe = observe;
    }

    public String getLocationPath() {
        return locationPath;
    }

    public void setLocationPath(String locationPath) {
        this.locationPath = locationPath;
    }

    public String getUriPath() {
        return uriPath;
    }

    public void setUriPath(String uriPath) {
        this.uriPath = uriPath;
    }

    public void setContentFormat(Short contentFormat) {
        this.contentFormat = contentFormat;
    }

    public void setMaxAge(Long maxAge) {
        this.maxAge = maxAge;
    }

    public String getUriQuery() {
        return uriQuery;
    }

    public void setUriQuery(String uriQuery) {
        this.uriQuery = uriQuery;
    }

    /**
     * Writes the options in the order of their numbers, each as a delta from the one before.
     */
    void write(ByteArrayOutputStream out) {
        int last = 0;
        if (etag != null) {
            last = write(out, last, ETAG, etag);
        }
        if (observe != null) {
            last = write(out, last, OBSERVE, uint(observe));
        }
        last = writeParts(out, last, LOCATION_PATH, locationPath, "/");
        last = writeParts(out, last, URI_PATH, uriPath, "/");
        if (contentFormat != null) {
            last = write(out, last, CONTENT_FORMAT, uint(contentFormat));
        }
        if (maxAge != null) {
            last = write(out, last, MAX_AGE, uint(maxAge));
        }
        writeParts(out, last, URI_QUERY, uriQuery, "&");
    }

    /**
     * Reads options up to the payload marker, which it consumes, or the end.
     */
    void read(ByteBuffer in) throws CoapException {
        int number = 0;
        while (in.hasRemaining()) {
            int head = in.get() & 0xFF;
            if (head == 0xFF) {
                return;
            }
            number += extended(in, head >> 4);
            byte[] value = new byte[extended(in, head & 0x0F)];
            in.get(value);
            String text = new String(value, StandardCharsets.UTF_8);
            switch (number) {
                case ETAG:
                    etag = value;
                    break;
                case OBSERVE:
                    observe = (int) uint(value);
                    break;
                case LOCATION_PATH:
                    locationPath = (locationPath == null ? "" : locationPath) + "/" + text;
                    break;
                case URI_PATH:
                    uriPath = (uriPath == null ? "" : uriPath) + "/" + text;
                    break;
                case CONTENT_FORMAT:
                    contentFormat = (short) uint(value);
                    break;
                case MAX_AGE:
                    maxAge = uint(value);
                    break;
                case URI_QUERY:
                    uriQuery = uriQuery == null ? text : uriQuery + "&" + text;
                    break;
                default:
                    break;
            }
        }
    }

    private static int writeParts(ByteArrayOutputStream out, int last, int number, String value, String separator) {
        if (value != null) {
            for (String part : value.split(separator)) {
                if (!part.isEmpty()) {
                    last = write(out, last, number, part.getBytes(StandardCharsets.UTF_8));
                }
            }
        }
        return last;
    }

    private static int write(ByteArrayOutputStream out, int last, int number, byte[] value) {
        int delta = number - last;
        out.write(nibble(delta) << 4 | nibble(value.length));
        writeExtended(out, delta);
        writeExtended(out, value.length);
        out.write(value, 0, value.length);
        return number;
    }

    private static int nibble(int value) {
        return value < 13 ? value : value < 269 ? 13 : 14;
    }

    private static void writeExtended(ByteArrayOutputStream out, int value) {
        if (value >= 269) {
            out.write((value - 269) >> 8);
            out.write((value - 269) & 0xFF);
        } else if (value >= 13) {
            out.write(value - 13);
        }
    }

    private static int extended(ByteBuffer in, int nibble) throws CoapException {
        switch (nibble) {
            case 13:
                return (in.get() & 0xFF) + 13;
            case 14:
                return (in.getShort() & 0xFFFF) + 269;
            case 15:
                throw new CoapException("Malformed option header");
            default:
                return nibble;
        }
    }

    private static byte[] uint(long value) {
        int length = 0;
        for (long rest = value; rest != 0; rest >>>= 8) {
            length++;
        }
        byte[] bytes = new byte[length];
        for (int i = length - 1; i >= 0; i--, value >>>= 8) {
            bytes[i] = (byte) value;
        }
        return bytes;
    }

    private static long uint(byte[] bytes) {
        long value = 0;
        for (byte b : bytes) {
            value = value << 8 | (b & 0xFF);
        }
        return value;
    }

    @Override
    public String toString() {
        return (uriPath != null ? " " + uriPath : "") + (uriQuery != null ? "?" + uriQuery : "")
                + (locationPath != null ? " location:" + locationPath : "") + (observe != null ? " obs:" + observe : "")
                + (contentFormat != null ? " ct:" + contentFormat : "") + (maxAge != null ? " max-age:" + maxAge : "");
    }
}
