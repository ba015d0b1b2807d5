/*
 * Base class for the deep-link parsers; parseOrDefault turns a UriParseException into the given
 * fallback, while any other exception still propagates.
 */
package com.raldatra.android.util.uri;

import android.net.Uri;

public abstract class UriParser<T> {

    public abstract T parse(Uri uri);

    public T parseOrDefault(Uri uri, T fallbackResult) {
        try {
            return parse(uri);
        } catch (UriParseException e) {
            return fallbackResult;
        }
    }
}
