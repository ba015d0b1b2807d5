package com.raldatra.android.content;

import android.net.Uri;
import android.text.TextUtils;

import com.raldatra.android.lang.Integers;

public final class UriParameters {

    /**
     * Appends a boolean parameter to the original uri
     *
     * @param uri   the original uri, could be null.
     * @param name  the name of the boolean param, could be null.
     * @param value the boolean value.
     * @return The new {@link Uri} if the input `uri` and `name` are non-null, else the original `uri`.
     */
    public static Uri appendBooleanParam(Uri uri, String name, boolean value) {
        // With a null URI or name, the input is returned unchanged and no parameter is added.
        if (uri == null || name == null) {
            return uri;
        }
        return uri.buildUpon()
                .appendQueryParameter(name, Boolean.toString(value))
                .build();
    }

    /**
     * Get a boolean value from the query in the uri
     *
     * @param uri          the original uri, could be null
     * @param name         the name of the param, could be null
     * @param defaultValue the default boolean value
     * @return the value associated with the given name if there is one otherwise the default value
     */
    public static boolean getBooleanParam(Uri uri, String name, boolean defaultValue) {
        if (uri == null || name == null) {
            return defaultValue;
        }
        String value = uri.getQueryParameter(name);
        // An empty value counts as absent; any value other than "true" ignoring case parses as
        // false.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * Get an int value from the query is the uri
     *
     * @param uri          the original uri could be null
     * @param name         the name of the param, could be null
     * @param defaultValue the default int value
     * @return the int value if it can be parse as an int from the uri or the default value.
     */
    public static int getIntParam(Uri uri, String name, int defaultValue) {
        if (uri == null || name == null) {
            return defaultValue;
        }

        String value = uri.getQueryParameter(name);
        // An empty value counts as absent; a value that cannot be parsed also yields the default.
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }

        return Integers.parseInt(value, defaultValue);
    }
}
