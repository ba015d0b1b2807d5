package com.raldatra.android.companion;

import android.net.Uri;

import com.raldatra.android.net.UriUtils;

/**
 * Content URI for companions and associated values.
 */
public final class CompanionUris {

    public static final Uri BASE_URI = Uri.parse("content://com.raldatra.android.feature.companion");

    /**
     * Builds the bound reach URI of the given companion.
     */
    public static Uri boundReachUri(String companionId) {
        return companionBuilder(companionId).appendPath("bound_reach")
                                            .build();
    }

    public static Uri notificationUri(String companionId, String ticketId) {
        return companionBuilder(companionId).appendPath("notification")
                                            .appendPath(ticketId)
                                            .build();
    }

    /**
     * Index 4 is counted within the full URI path; it does not match the segments added by
     * companionBuilder, which puts the companion id at index 2.
     */
    public static String extractCompanionId(Uri uri) {
        return UriUtils.getPathSegment(uri, 4);
    }

    public static String extractTripId(Uri uri) {
        return UriUtils.getPathSegment(uri, 2);
    }

    /**
     * Path is /companions/user/{companionId}; the helpers append further segments after it.
     */
    private static Uri.Builder companionBuilder(String companionId) {
        return BASE_URI.buildUpon()
                       .appendPath("companions")
                       .appendPath("user")
                       .appendPath(companionId);
    }
}
