/*
 * Stand-in: part of the small replacement under stubs/ for the CoAP library that the client was
 * written against, which can't be had (see README.md).
 */
package org.obnemex.coap;

/**
 * The attributes of a resource in its CoRE link format entry (RFC 6690), e.g. {@code </a>;obs;ct=50}.
 */
public class LinkFormat {
    private Boolean observable;
    private Short contentType;

    public void setObservable(Boolean observable) {
        this.observable = observable;
    }

    public void setContentType(short contentType) {
        this.contentType = contentType;
    }

    public String toString(String path) {
        return "<" + path + ">" + (Boolean.TRUE.equals(observable) ? ";obs" : "") + (contentType != null ? ";ct=" + contentType : "");
    }
}
