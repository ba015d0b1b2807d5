/*
 * Context wrapper whose Resources swap the platform's overscroll edge and glow drawables for the
 * app's own, tinted. wrap only wraps when BuildVersion.isRecentVersion() is false and otherwise
 * returns the base context, so callers may receive a plain Context without getTint or setTint. The
 * tint lives in the TintedResources instance, which caches each replaced drawable and recolors it
 * whenever the tint changes.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.raldatra.android.R;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.ReflectionUtils;

public class TintedContext extends ContextWrapper {

    private TintedResources tintedResources;

    private TintedContext(Context base) {
        super(base);
        // Built once from the base resources, so every getResources call returns the same instance
        // and tint.
        tintedResources = new TintedResources(base.getResources());
    }

    public static Context wrap(Context base) {
        if (!BuildVersion.isRecentVersion()) {
            return new TintedContext(base);
        } else {
            return base;
        }
    }

    public int getTint() {
        return tintedResources.getTint();
    }

    public void setTint(int tint) {
        tintedResources.setTint(tint);
    }

    @Override
    public Resources getResources() {
        return tintedResources;
    }

    /**
     * Resources returning the app's overscroll edge and glow drawables, tinted with the current tint,
     * in place of the platform's internal ones.
     */
    private static class TintedResources extends Resources {

        /**
         * Looked up by reflection from the platform's internal drawable class; if either lookup
         * yields null, both getDrawable overloads fall back to normal behavior for every id.
         */
        private static final Integer overscrollEdgeId
                = ReflectionUtils.getStaticField(null, "com.android.internal.R$drawable", "overscroll_edge", null);

        private static final Integer overscrollGlowId
                = ReflectionUtils.getStaticField(null, "com.android.internal.R$drawable", "overscroll_glow", null);

        private final Resources baseResources;

        private Drawable edgeDrawable;
        private Drawable glowDrawable;

        private int tint;

        public TintedResources(Resources original) {
            super(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration());
            this.baseResources = original;
        }

        public int getTint() {
            return tint;
        }

        /**
         * Recolors drawables already handed out, since the cached instances are the ones callers
         * hold; ones not yet loaded pick up the tint on first request.
         */
        public void setTint(int tint) {
            this.tint = tint;

            if (edgeDrawable != null) {
                edgeDrawable.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
            }

            if (glowDrawable != null) {
                glowDrawable.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
            }
        }

        @Override
        public Drawable getDrawable(int id) {
            Drawable drawable;

            // The null check must come first: the equality tests below unbox the Integer ids,
            // which would throw on null.
            if (overscrollGlowId == null || overscrollEdgeId == null) {
                return super.getDrawable(id);
            } else if (id == overscrollEdgeId) {
                // Loaded once from the base resources using the app's own drawable and cached;
                // every later request, from either overload, returns this same instance.
                if (edgeDrawable == null) {
                    edgeDrawable = baseResources.getDrawable(R.drawable.overscroll_edge);
                }

                drawable = edgeDrawable;
            } else if (id == overscrollGlowId) {
                if (glowDrawable == null) {
                    glowDrawable = baseResources.getDrawable(R.drawable.overscroll_glow);
                }

                drawable = glowDrawable;
            } else {
                return super.getDrawable(id);
            }

            // MULTIPLY blends the tint color over the drawable's pixels each time it is returned.
            if (drawable != null) {
                drawable.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
            }

            return drawable;
        }

        @Override
        public Drawable getDrawable(int id, Theme theme) {
            Drawable drawable;

            if (overscrollGlowId == null || overscrollEdgeId == null) {
                return super.getDrawable(id, theme);
            } else if (id == overscrollEdgeId) {
                if (edgeDrawable == null) {
                    // Shares the cache with the theme-less overload, so whichever overload loads
                    // first fixes the theme used for the drawable.
                    edgeDrawable = ResourcesCompat.getDrawable(baseResources, R.drawable.overscroll_edge, theme);
                }

                drawable = edgeDrawable;
            } else if (id == overscrollGlowId) {
                if (glowDrawable == null) {
                    glowDrawable = ResourcesCompat.getDrawable(baseResources, R.drawable.overscroll_glow, theme);
                }

                drawable = glowDrawable;
            } else {
                return super.getDrawable(id, theme);
            }

            if (drawable != null) {
                drawable.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
            }

            return drawable;
        }
    }

}
