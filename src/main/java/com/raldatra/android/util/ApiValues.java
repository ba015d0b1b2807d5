/*
 * String helpers for API enum values, plus a comparison of nullable integers that is handed to
 * ObjectUtils.
 */
package com.raldatra.android.util;

import java.util.Locale;

/**
 * The form API enum values are kept in: trimmed and lower case.
 */
public final class ApiValues {

    private ApiValues() {
    }

    public static String normalize(String value) {
        // Locale.ROOT keeps lower-casing independent of language, so "I" becomes "i" even on a
        // Turkish device. " Economy " becomes "economy", and null stays null.
        return value == null ? null : value.trim().toLowerCase(Locale.ROOT);
    }

    public static String toApiValue(String value) {
        return normalize(value);
    }

    public static boolean areEqual(Integer a, Integer b) {
        return ObjectUtils.equalsNullable(a, b);
    }
}
