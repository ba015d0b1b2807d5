/*
 * Turns text into an int, falling back to a given default instead of throwing.
 */
package com.raldatra.android.lang;

/**
 * Lenient int parsing.
 */
public final class IntegerUtils {

    private IntegerUtils() {
    }

    /** The int the string holds, or {@code defaultValue} when it is null or no int. */
    public static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Surrounding white space is trimmed first, so " 42 " gives 42, while "4.2" or
            // "2147483648" (out of int range) give the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
