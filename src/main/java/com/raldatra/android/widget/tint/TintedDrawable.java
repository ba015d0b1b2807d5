/*
 * A drawable wrapper that recolors the wrapped drawable whenever its state changes. On each state
 * change the color is looked up in the ColorStateList and applied as a color filter with the given
 * mode, and a transparent result clears the filter. The default mode comes from DrawableTinter.
 */
package com.raldatra.android.widget.tint;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;

/**
 * Wraps a drawable and applies a color filter picked from a {@link ColorStateList} for the current state.
 */
class TintedDrawable extends DrawableWrapperCompat {

    private final ColorStateList tint;

    private final PorterDuff.Mode tintMode;

    /**
     * Starts at 0, which is Color.TRANSPARENT, and is also the fallback when no row of the list
     * matches the state.
     */
    private int currentColor;

    public TintedDrawable(Drawable drawable, ColorStateList tint) {
        this(drawable, tint, DrawableTinter.DEFAULT_TINT_MODE);
    }

    public TintedDrawable(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode) {
        super(drawable);

        this.tint = tint;
        this.tintMode = tintMode;
    }

    private boolean updateColorFilter(int[] currentState) {
        if (tint != null) {
            final int color = tint.getColorForState(currentState, currentColor);
            // Returns true only when the color actually changed, which tells the caller that the
            // drawable must be redrawn.
            if (color != currentColor) {
                if (color != Color.TRANSPARENT) {
                    setColorFilter(color, tintMode);
                } else {
                    clearColorFilter();
                }
                currentColor = color;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isStateful() {
        return (tint != null && tint.isStateful()) || super.isStateful();
    }

    @Override
    public boolean setState(int[] stateSet) {
        final boolean stateChanged = super.setState(stateSet);
        // updateColorFilter is the left operand of the OR, so it runs on every state change even
        // when the wrapped drawable reported no change.
        return updateColorFilter(stateSet) || stateChanged;
    }

}
