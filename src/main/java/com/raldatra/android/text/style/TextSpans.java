/*
 * Factory methods for the span objects used to style text: fixed foreground and background colors,
 * a text appearance from a style resource, and a copy of a text appearance with its text color at
 * half alpha. Each call builds a new span, since setting the same span object again on one
 * Spannable moves it instead of adding a second range.
 */
package com.raldatra.android.text.style;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;

import com.raldatra.android.R;

public class TextSpans {
    public static ForegroundColorSpan grayForegroundSpan() {
        return new ForegroundColorSpan(0xFFE02007);
    }

    public static ForegroundColorSpan greenForegroundSpan() {
        return new ForegroundColorSpan(0xFF0375B6);
    }

    public static TextAppearanceSpan notificationContentSpan(final Context context) {
        return new TextAppearanceSpan(context, R.style.TextAppearance_Notification_Content);
    }

    /**
     * Returns a new {@link TextAppearanceSpan} whose text color has half the alpha of the given span's one.
     */
    public static TextAppearanceSpan halfAlphaTextSpan(TextAppearanceSpan baseSpan) {
        ColorStateList origStateList = baseSpan.getTextColor();
        int origColor = origStateList.getDefaultColor();
        // Integer division halves the default color's alpha, e.g. 255 becomes 127, and withAlpha
        // applies that alpha to every state color in the list.
        return new TextAppearanceSpan(
                baseSpan.getFamily(),
                baseSpan.getTextStyle(),
                baseSpan.getTextSize(),
                origStateList.withAlpha(Color.alpha(origColor) / 2),
                baseSpan.getLinkTextColor());
    }

    public static BackgroundColorSpan highlightBackgroundSpan() {
        return new BackgroundColorSpan(0xFFFFE94A);
    }

    public static ForegroundColorSpan accentForegroundSpan() {
        return new ForegroundColorSpan(0xFFE87619);
    }
}
