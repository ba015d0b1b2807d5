package com.raldatra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.raldatra.android.StyleableAttrIds;
import com.raldatra.android.content.TintedContext;
import com.raldatra.android.util.ObjectUtils;

public final class EdgeEffectHelper {

    private final View view;

    public EdgeEffectHelper(View view) {
        this.view = ObjectUtils.checkNotNullObject(view);
    }

    /**
     * Returns 0 when the view's context is not a TintedContext.
     */
    public int getHostColor() {
        final Context context = view.getContext();
        if (context instanceof TintedContext) {
            return ((TintedContext) context).getTint();
        } else {
            return 0;
        }
    }

    /**
     * Applies the styled color attribute, if present, as the host color.
     *
     * @param attrs The set of attributes to apply.
     * @param defStyleAttr The default application style attribute to use when there is no explicit
     * style defined via the attrs.
     */
    public void applyStyledColor(AttributeSet attrs, int defStyleAttr) {
        // Index 0 of the styleable array is the color. Nothing changes when it is absent.
        final TypedArray a = view.getContext()
                .obtainStyledAttributes(attrs, StyleableAttrIds.EdgeEffectHelper, defStyleAttr, 0);

        try {
            if (a.hasValue(0)) {
                setHostColor(a.getColor(0, 0));
            }
        } finally {
            // Recycled in finally so the array is returned even if reading the color throws.
            a.recycle();
        }
    }

    /**
     * Does nothing unless the view's context is a TintedContext.
     */
    public void setHostColor(int color) {
        final Context context = view.getContext();
        if (context instanceof TintedContext) {
            ((TintedContext) context).setTint(color);
        }
    }

}
