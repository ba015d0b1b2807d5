/*
 * Builds struck-through text by wrapping the string in strike tags and parsing it with
 * HtmlUtils.fromHtml. The result is enclosed in the span that TextSpans.halfAlphaTextSpan derives
 * from the given appearance.
 */
package com.raldatra.android.util;

import android.text.Spanned;
import android.text.style.TextAppearanceSpan;

import com.raldatra.android.text.HtmlUtils;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.style.TextSpans;

public final class StrikeTextUtils {

    public static Spanned strikeText(String strikeText, TextAppearanceSpan textAppearanceSpan) {
        return new SpannedBuilder()
                .openSpan(TextSpans.halfAlphaTextSpan(textAppearanceSpan))
                .append(HtmlUtils.fromHtml("<strike>" + strikeText + "</strike>"))
                .closeSpan().build();
    }
}
