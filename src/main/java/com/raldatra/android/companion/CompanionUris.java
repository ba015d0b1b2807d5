package com.raldatra.android.companion;

import android.net.Uri;

import com.raldatra.android.net.UriUtils;

/**
 * Content URI for companions and associated values.
 */
public final class CompanionUris {

    public static final Uri BASE_URI = Uri.parse("content://com.raldatra.android.feature.companion");

    /**
     * Builds the bound reach URI of the given trip.
     */
    public static Uri boundReachUri(String tripId) {
        return companionBuilder(tripId).appendPath("bound_reach")
                                            .build();
    }

    public static Uri notificationUri(String tripId, String companionId) {
        return companionBuilder(tripId).appendPath("notification")
                                            .appendPath(companionId)
                                            .build();
    }

    /**
     * Index 4 is counted within the full URI path: the segment notificationUri appends after
     * "notification".
     */
    public static String extractCompanionId(Uri uri) {
        return UriUtils.getPathSegment(uri, 4);
    }

    public static String extractTripId(Uri uri) {
        return UriUtils.getPathSegment(uri, 2);
    }

    /**
     * Path is /companions/user/{tripId}; the helpers append further segments after it.
     */
    private static Uri.Builder companionBuilder(String tripId) {
        return BASE_URI.buildUpon()
                       .appendPath("companions")
                       .appendPath("user")
                       .appendPath(tripId);
    }
}
