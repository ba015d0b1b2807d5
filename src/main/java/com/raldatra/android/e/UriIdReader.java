package com.raldatra.android.e;

import android.net.Uri;

/**
 * Reads the id of a data-layer URI: the segment after its command
 * (&lt;id&gt; in wear://&lt;node&gt;/show-reminder/&lt;id&gt;).
 */
public final class UriIdReader {

    private UriIdReader() {
    }

    /** Returns null when the URI has no id segment. */
    public static String getId(Uri uri) {
        return uri.getPathSegments().size() < 2 ? null : uri.getPathSegments().get(1);
    }
}
