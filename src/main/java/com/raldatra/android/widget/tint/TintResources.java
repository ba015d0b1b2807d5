/*
 * A Resources object built from the same assets, display metrics and configuration as the given
 * Resources, which passes every drawable it loads to DrawableTinter.applyTintFilter.
 */
package com.raldatra.android.widget.tint;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Resources that tint every drawable they load through the given {@link DrawableTinter}.
 */
class TintResources extends Resources {

    private final DrawableTinter manager;

    public TintResources(Resources resources, DrawableTinter manager) {
        super(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration());
        this.manager = manager;
    }

    @Override
    public Drawable getDrawable(int id) {
        // Forwards with a null theme, so both overloads pass through the tint step.
        return getDrawable(id, null);
    }

    @Override
    public Drawable getDrawable(int id, Theme theme) {
        final Drawable d = super.getDrawable(id, theme);
        if (d != null) {
            manager.applyTintFilter(id, d);
        }
        return d;
    }
}
