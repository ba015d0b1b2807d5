/*
 * Reads and builds the paths of wearable data items. toDeepLink takes the first path segment as
 * the link name. The nested helpers read segments by position, and showCompanionPath builds a path
 * whose segments those readers take apart.
 */
package com.raldatra.android.util;

import android.net.Uri;

import java.util.List;

/**
 * Deep links carried by the wearable data layer: a data item's path names the link in its first
 * segment ("open-companion", "open-application", "show-companion"), followed by its arguments.
 */
public final class DeepLinks {

    private DeepLinks() {
    }

    /**
     * Returns the deep link named by the item's path, or null when the path is empty.
     */
    public static String toDeepLink(Uri uri) {
        // For /show-companion/c1/user/t9, segment 0 is show-companion.
        return DeepLinkPaths.getPathLevel(uri, 0);
    }

    /**
     * Paths of the form {@code /show-companion/<companion id>/user/<trip id>}.
     */
    public static final class DeepLinkPaths {

        private static final String SHOW_COMPANION = "show-companion";
        private static final String USER = "user";

        private DeepLinkPaths() {
        }

        /**
         * The path of the data item showing one companion of a trip; deleting the item uses the
         * same segments.
         */
        public static String showCompanionPath(String tripId, String companionId) {
            // The companion id comes before the trip id, the reverse of the parameter order. For
            // example, ("t9", "c1") gives /show-companion/c1/user/t9, where getPathLevelOne reads
            // c1 and getPathLevelThree reads t9.
            return "/" + SHOW_COMPANION + "/" + companionId + "/" + USER + "/" + tripId;
        }

        public static String getPathLevelOne(Uri uri) {
            return getPathLevel(uri, 1);
        }

        public static String getPathLevelThree(Uri uri) {
            return getPathLevel(uri, 3);
        }

        static String getPathLevel(Uri uri, int level) {
            if (uri == null) {
                return null;
            }
            final List<String> segments = uri.getPathSegments();
            // A level past the last segment gives null rather than throwing. getPathSegments
            // leaves out the leading slash, so level 0 is the first name after it.
            return level < segments.size() ? segments.get(level) : null;
        }
    }
}
