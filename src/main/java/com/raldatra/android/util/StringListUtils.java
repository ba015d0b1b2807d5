/*
 * Null-tolerant emptiness checks for collections, and a filter that drops null and blank strings
 * from a list.
 */
package com.raldatra.android.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Emptiness checks of lists, and string list cleaning.
 */
public final class StringListUtils {

    private StringListUtils() {
    }

    public static boolean isEmpty(Collection<?> items) {
        return items == null || items.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> items) {
        return isEmpty(items);
    }

    /** The strings of the list that hold more than white space, in order; empty for null. */
    public static List<String> nonBlankStrings(List<String> strings) {
        List<String> result = new ArrayList<>();
        if (strings != null) {
            for (String s : strings) {
                // The android.text.TextUtils import takes precedence over this package's
                // TextUtils. trim removes characters up to the space character, so "  \t" is
                // dropped, while kept strings go in untrimmed: " a " stays " a ".
                if (s != null && !TextUtils.isEmpty(s.trim())) {
                    result.add(s);
                }
            }
        }
        return result;
    }
}
