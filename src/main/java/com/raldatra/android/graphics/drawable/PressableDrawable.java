/*
 * Paints one solid colour exactly as ColorDrawable does; the subclass adds nothing but its own
 * type.
 */
package com.raldatra.android.graphics.drawable;

import android.graphics.drawable.ColorDrawable;

/**
 * The background of a pressed or selected item: a plain fill of the given colour.
 */
public class PressableDrawable extends ColorDrawable {

    public PressableDrawable(int color) {
        super(color);
    }
}
