/*
 * Normalizes text for matching: it decomposes to NFD, drops combining marks, turns each char that
 * is not a letter or decimal digit into one space, and lowercases with the root locale, e.g.
 * "Café-Bar" becomes "cafe bar".
 */
package com.raldatra.android.text;

import java.text.Normalizer;
import java.util.Locale;
import java.util.regex.Pattern;

public final class TextNormalizer {

    private static final Pattern COMBINING_MARKS = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");

    private static final Pattern NON_ALPHANUMERIC = Pattern.compile("[^\\p{L}\\p{Nd}]");

    public static String normalize(CharSequence text) {
        final String unaccented = Normalizer.normalize(text, Normalizer.Form.NFD);
        return NON_ALPHANUMERIC.matcher(COMBINING_MARKS.matcher(unaccented).replaceAll("")).replaceAll(" ").toLowerCase(Locale.ROOT);
    }
}
