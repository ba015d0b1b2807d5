package com.raldatra.android.e;

import android.net.Uri;

/**
 * Reads the command of a data-layer URI: its first path segment ("show-reminder" in
 * wear://&lt;node&gt;/show-reminder/&lt;id&gt;).
 */
public final class UriPathReader {

    private UriPathReader() {
    }

    /** Returns null when the URI has no path. */
    public static String getPath(Uri uri) {
        return uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
    }
}
