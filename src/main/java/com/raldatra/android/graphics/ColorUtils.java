/*
 * Parses colour strings without throwing and computes a weighted brightness.
 */
package com.raldatra.android.graphics;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Static color utilities.
 */
public final class ColorUtils {

    @Nullable
    public static Integer parseColorOrNull(@NonNull String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            // ignore
        }
        // Any runtime exception from parsing makes this return null.
        return null;
    }

    public static float luminance(int color) {
        // The weights give a value from 0 to 1 and ignore alpha. Pure red gives 0.3 and white
        // gives 1.0.
        return (0.3f * Color.red(color)
                + 0.59f * Color.green(color)
                + 0.11f * Color.blue(color)) / 255f;
    }
}
