/*
 * Size checks that treat a null collection as empty, so callers need no null guard.
 */
package com.raldatra.android.util;

import java.util.Collection;

/**
 * Null-safe collection sizes.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> items) {
        return items == null || items.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> items) {
        return isEmpty(items);
    }

    public static int size(Collection<?> items) {
        return items == null ? 0 : items.size();
    }

    public static boolean hasAtLeast(Collection<?> items, int count) {
        // A null collection has size 0, so hasAtLeast(null, 0) is true and hasAtLeast(null, 1) is
        // false.
        return size(items) >= count;
    }
}
