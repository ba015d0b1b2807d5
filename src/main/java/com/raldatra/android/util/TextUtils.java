/*
 * True for a null or zero-length string; white space alone counts as not empty.
 */
package com.raldatra.android.util;

/**
 * String emptiness check.
 */
public final class TextUtils {

    private TextUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
