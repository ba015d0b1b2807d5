/*
 * Renders text covered by the span in an icon font loaded from the app's assets; the nested enum
 * holds the character to insert for each icon. The typeface lives in a static field, loaded once
 * by the first constructor call and then shared by every span.
 */
package com.raldatra.android.text.style;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class IconTypefaceSpan extends MetricAffectingSpan {

    /**
     * Characters of the icons in the custom icon font.
     */
    public enum IconCode {
        CIRCLE_CHECK('V'),
        CIRCLE_ERROR('I'),
        LEFT_RIGHT_ARROW('→'),
        RIGHTWARDS_ARROW('↔');

        public final char codePoint;

        IconCode(char codePoint) {
            this.codePoint = codePoint;
        }
    }

    private static Typeface iconTypeface;

    public IconTypefaceSpan(Context context) {
        if (iconTypeface == null) {
            iconTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/ct_icons.ttf");
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setTypeface(iconTypeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        // Measuring with the same typeface as drawing keeps the measured widths in line with the
        // icon glyphs.
        paint.setTypeface(iconTypeface);
    }
}
