/*
 * Static helpers that turn API values into label text; resource keys and capitalization are
 * delegated to StringUtils, and formatSecondaryLine adds trimming on top.
 */
package com.raldatra.android.lang;

/**
 * String helpers for labels built from API values.
 */
public final class Strings {

    private Strings() {
    }

    public static String toResourceKey(String value) {
        return StringUtils.toResourceKey(value);
    }

    public static String toResourceKeyPart(String value) {
        // Gives the same result as toResourceKey, since both delegate to the same StringUtils
        // call.
        return StringUtils.toResourceKey(value);
    }

    /** The text with its first letter in upper case. */
    public static String capitalize(String text) {
        return StringUtils.capitalize(text);
    }

    /** A line shown under a main line: trimmed, starting with a capital. */
    public static String formatSecondaryLine(String text) {
        // A null text stays null instead of reaching capitalize, and surrounding whitespace is
        // removed before the first letter is raised.
        return text == null ? null : capitalize(text.trim());
    }
}
