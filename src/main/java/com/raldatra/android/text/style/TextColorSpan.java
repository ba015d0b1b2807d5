package com.raldatra.android.text.style;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * CharacterStyle to apply a solid color to the underlying text
 */
public class TextColorSpan extends CharacterStyle implements UpdateAppearance {
    private final int color;

    public TextColorSpan(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
    }
}
