/*
 * Small text helpers: a null-or-empty string check and a bolding copy of styled text.
 */
package com.raldatra.android.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

public class TextStyleUtils {
    private TextStyleUtils() {
        // Hide constructor
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static Spanned bold(Spanned spanned) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(spanned);
        // Copying first leaves the input untouched and keeps its spans; INCLUSIVE_EXCLUSIVE also
        // lets an empty input take a zero-length span.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, spanned.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }
}
