/*
 * Helpers for Android Uri objects: reading a path segment by index, with null when the index is
 * past the last segment, and building a "random:" URI whose single path segment is a new random
 * UUID.
 */
package com.raldatra.android.net;

import android.net.Uri;

import java.util.List;
import java.util.UUID;

public final class UriUtils {

    public static String getFirstPathSegment(Uri uri) {
        return getPathSegment(uri, 0);
    }

    public static String getPathSegment(Uri uri, int n) {
        if (n < 0) {
            throw new IllegalArgumentException("n cannot be negative");
        }
        final List<String> pathSegments = uri.getPathSegments();
        if (pathSegments != null && n < pathSegments.size()) {
            return pathSegments.get(n);
        } else {
            return null;
        }
    }

    public static Uri createRandomUri() {
        return new Uri.Builder().scheme("random").appendPath(UUID.randomUUID().toString()).build();
    }
}
