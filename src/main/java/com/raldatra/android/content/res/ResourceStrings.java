/*
 * Resolves a resource name to its string through the app's own package, turning an unknown name
 * into null.
 */
package com.raldatra.android.content.res;

import android.content.Context;

/**
 * Looks up string resources by their name.
 */
public final class ResourceStrings {

    private ResourceStrings() {
    }

    /**
     * Returns the string resource named {@code name}, or null when the name is null or no such
     * resource exists.
     */
    public static String getStringByName(Context context, String name) {
        if (name == null) {
            return null;
        }
        // getIdentifier returns 0 when the package holds no string of that name, such as
        // "no_such_key". That 0 is mapped to null rather than passed to getString, which would
        // throw Resources.NotFoundException.
        final int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
