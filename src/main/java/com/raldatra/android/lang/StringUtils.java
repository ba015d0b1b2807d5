/*
 * Static helpers. The checks and comparisons treat null as a value rather than an error, and the
 * text transformations nonBreaking, normalize and escape pass null straight through. The three
 * precompiled patterns and the no-break space are shared constants. insertSeparator and
 * toResourceKey need non-null text, while capitalize returns null or empty input unchanged.
 */
package com.raldatra.android.lang;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Null-safe string checks and comparisons, and small string transformations.
 */
public final class StringUtils {

    private static final char NO_BREAK_SPACE = '\u00A0';
    private static final Pattern WHITE_SPACE = Pattern.compile("\\s+");
    private static final Pattern NOT_IN_RESOURCE_NAME = Pattern.compile("[^A-Za-z0-9_]+");

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        // trim only strips characters up to U+0020, so a string of no-break spaces is not blank.
        return s == null || s.trim().isEmpty();
    }

    /** Orders null first, then by {@link String#compareTo}. */
    public static int compareStrings(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    public static int compare(String a, String b) {
        return compareStrings(a, b);
    }

    /** The text with its spaces made non-breaking, so it stays on one line. */
    public static String nonBreaking(CharSequence text) {
        // Only U+0020 is replaced; tabs and line breaks stay as they are.
        return text == null ? null : text.toString().replace(' ', NO_BREAK_SPACE);
    }

    public static String wrap(CharSequence text) {
        return nonBreaking(text);
    }

    /** The text on one line: runs of white space (line breaks included) become one space. */
    public static String normalize(String text) {
        // Example: " a\n\tb " becomes "a b".
        return text == null ? null : WHITE_SPACE.matcher(text).replaceAll(" ").trim();
    }

    public static String escape(String text) {
        // Uses the Android HTML encoder, so characters such as < and & become entities.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /** Inserts the separator after each group of {@code groupSize} characters: "ABCDEFGH" gives "ABCD-EFGH". */
    public static String insertSeparator(String text, String separator, int groupSize) {
        // groupSize must be above zero. The capacity guess assumes a one-character separator, and
        // the builder grows if the separator is longer. Example: "ABCDEFGHIJ" with "-" and 4 gives
        // "ABCD-EFGH-IJ", with a shorter last group.
        StringBuilder builder = new StringBuilder(text.length() + text.length() / groupSize);
        for (int i = 0; i < text.length(); i += groupSize) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(text, i, Math.min(text.length(), i + groupSize));
        }
        return builder.toString();
    }

    /** An API value as part of a resource name: characters a resource name can't hold become "_". */
    public static String toResourceKey(String value) {
        // Trims first, then collapses each run of disallowed characters into one "_": " night
        // train-2 " gives "night_train_2".
        return NOT_IN_RESOURCE_NAME.matcher(value.trim()).replaceAll("_");
    }

    static String capitalize(String text) {
        if (isEmpty(text)) {
            return text;
        }
        // Upper-cases only the first character, using the device locale: "paris" gives "Paris".
        return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }
}
