/*
 * Unchecked error that the parsers throw for a malformed path; parseOrDefault catches it.
 */
package com.raldatra.android.util.uri;

public final class UriParseException extends RuntimeException {

    public UriParseException(String detailMessage) {
        super(detailMessage);
    }
}
