/*
 * Loads drawables by resource id and tints them with theme colors chosen by which id list contains
 * the id. getTintedDrawable picks one of three paths. Stateful ids are wrapped in a TintedDrawable
 * with a lazily built ColorStateList. Vector ids are reloaded through TintResources, which calls
 * applyTintFilter while loading. Other ids get a fixed PorterDuff filter taken from a static LRU
 * cache. typedValue is scratch space reused by every theme lookup, so its contents are valid only
 * right after the call that filled it.
 */
package com.raldatra.android.widget.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.raldatra.android.R;

/**
 * Loads drawables and tints them with the theme's control colors. It uses a {@link TintResources} internally
 * loading the original drawables.
 */
public class DrawableTinter {

    private final Context context;
    private final Resources resources;
    private final TypedValue typedValue;

    /**
     * Built lazily and at most once per instance, then reused for every drawable this instance
     * wraps.
     */
    private ColorStateList controlColorStates;
    private ColorStateList quantityColorStates;

    static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;

    /**
     * Static, so all instances share it; it holds up to six filters and drops the least recently
     * used one when full.
     */
    private static final ColorFilterCache colorFilterCache = new ColorFilterCache(6);

    private static final int[] NORMAL_DRAWABLES = {
            R.drawable.textfield_default_mtrl_alpha,
            R.drawable.btn_quantity_add_mtrl_alpha,
            R.drawable.btn_quantity_subtract_mtrl_alpha,
            R.drawable.spinner_normal_alpha,
    };

    private static final int[] ACTIVATED_DRAWABLES = {
            R.drawable.textfield_activated_mtrl_alpha,
            R.drawable.btn_quantity_add_mtrl_alpha,
            R.drawable.btn_quantity_subtract_mtrl_alpha,
            R.drawable.spinner_activated_alpha,
    };

    private static final int[] MULTIPLY_DRAWABLES = new int[0];

    private static final int[] COLOR_STATE_DRAWABLES = {
            R.drawable.btn_check,
            R.drawable.btn_radio,
            R.drawable.edit_text_material,
            R.drawable.edit_text_material,
            R.drawable.spinner_material,
    };

    private static final int[] VECTOR_DRAWABLES = new int[0];

    public DrawableTinter(Context context) {
        this.context = context;
        resources = new TintResources(context.getResources(), this);
        typedValue = new TypedValue();
    }

    /**
     * A linear scan of the array; the lists are short.
     */
    private static boolean contains(int[] ids, int value) {
        for (int id : ids) {
            if (id == value) {
                return true;
            }
        }
        return false;
    }

    private ColorStateList buildControlColorStates() {
        if (controlColorStates == null) {
            int normal = resolveThemeColor(R.attr.colorControlNormal);
            if (normal == -1) {
                normal = ContextCompat.getColor(context, R.color.ct_gray);
            }
            int activated = resolveThemeColor(R.attr.colorControlActivated);

            // ColorStateList uses the first row that matches, so a disabled control that is also
            // focused gets the disabled color. The empty row comes last and matches any state,
            // which gives the normal color.
            controlColorStates = new ColorStateList(
                    new int[][]{
                            {-android.R.attr.state_enabled},
                            {android.R.attr.state_focused},
                            {android.R.attr.state_activated},
                            {android.R.attr.state_pressed},
                            {android.R.attr.state_checked},
                            {android.R.attr.state_selected},
                            {},
                    },
                    new int[]{
                            getDisabledColor(R.attr.colorControlNormal),
                            activated,
                            activated,
                            activated,
                            activated,
                            activated,
                            normal,
                    }
            );
        }
        return controlColorStates;
    }

    public static Drawable loadDrawable(Context context, int id) {
        // Builds a new tinter for each call, so the lazily built color lists are not reused across
        // calls, while the static filter cache is. Ids in no list are loaded without any tint.
        return isTintable(id) ? new DrawableTinter(context).getTintedDrawable(id) : ContextCompat.getDrawable(context, id);
    }

    private ColorStateList buildQuantityColorStates() {
        if (quantityColorStates == null) {
            // Disabled drawables get colorControlNormal, and every other state gets
            // colorControlActivated.
            quantityColorStates = new ColorStateList(
                    new int[][]{
                            {-android.R.attr.state_enabled},
                            {},
                    },
                    new int[]{
                            resolveThemeColor(R.attr.colorControlNormal),
                            resolveThemeColor(R.attr.colorControlActivated),
                    }
            );
        }
        return quantityColorStates;
    }

    private static boolean isTintable(int id) {
        return contains(MULTIPLY_DRAWABLES, id) ||
               contains(NORMAL_DRAWABLES, id) ||
               contains(ACTIVATED_DRAWABLES, id) ||
               contains(COLOR_STATE_DRAWABLES, id) ||
               contains(VECTOR_DRAWABLES, id);
    }

    int getDisabledColor(int colorAttrId) {
        // Reads the theme's disabledAlpha float into the shared typedValue and scales the color's
        // alpha by it.
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, typedValue, true);
        return withAlpha(colorAttrId, typedValue.getFloat());
    }

    public Drawable getTintedDrawable(int id) {
        Drawable drawable = ContextCompat.getDrawable(context, id);

        if (drawable != null) {
            // Order matters here. The quantity ids are also in NORMAL_DRAWABLES and
            // ACTIVATED_DRAWABLES, but they are caught before applyTintFilter, so they get the
            // state-aware quantity list instead of a fixed filter.
            if (contains(COLOR_STATE_DRAWABLES, id)) {
                drawable = new TintedDrawable(drawable, buildControlColorStates());
            } else if (id == R.drawable.btn_quantity_add_mtrl_alpha || id == R.drawable.btn_quantity_subtract_mtrl_alpha) {
                drawable = new TintedDrawable(drawable, buildQuantityColorStates());
            } else if (contains(VECTOR_DRAWABLES, id)) {
                // Reloaded through TintResources with the context theme, and TintResources applies
                // applyTintFilter to the loaded drawable.
                drawable = ResourcesCompat.getDrawable(resources, id, context.getTheme());
            } else {
                applyTintFilter(id, drawable);
            }
        }

        return drawable;
    }

    int resolveThemeColor(int colorAttrId) {
        // Passing true follows references, so an attribute that points to another attribute or
        // resource is resolved to its final value.
        if (context.getTheme().resolveAttribute(colorAttrId, typedValue, true)) {
            // Integer types, color ints among them, hold the color directly in data as ARGB.
            if (typedValue.type >= TypedValue.TYPE_FIRST_INT && typedValue.type <= TypedValue.TYPE_LAST_INT) {
                return typedValue.data;
            }
            if (typedValue.type == TypedValue.TYPE_STRING) {
                // A string-typed value points to a color resource file, and ContextCompat.getColor
                // loads the color from it; for a color state list this is its default color.
                return ContextCompat.getColor(context, typedValue.resourceId);
            }
        }
        // Returns Color.TRANSPARENT (0) when the attribute does not resolve or has any other type.
        return Color.TRANSPARENT;
    }

    int withAlpha(int colorAttrId, float alpha) {
        int color = resolveThemeColor(colorAttrId);
        int originalAlpha = Color.alpha(color);
        // Example: an opaque color has alpha 255, and with alpha 0.5 this gives Math.round(127.5)
        // = 128.
        int calculatedAlpha = Math.round(originalAlpha * alpha);
        // The mask keeps the RGB bits and puts the scaled alpha in the top byte; for example,
        // 0xFF757575 with alpha 128 becomes 0x80757575.
        return (color & 0x00FFFFFF) | (calculatedAlpha << 24);
    }

    void applyTintFilter(int id, Drawable drawable) {
        int colorAttrId = 0;
        PorterDuff.Mode mode = null;

        // NORMAL_DRAWABLES is checked before ACTIVATED_DRAWABLES, so an id found in both lists is
        // tinted with colorControlNormal.
        if (contains(NORMAL_DRAWABLES, id)) {
            colorAttrId = R.attr.colorControlNormal;
        } else if (contains(ACTIVATED_DRAWABLES, id)) {
            colorAttrId = R.attr.colorControlActivated;
        } else if (contains(MULTIPLY_DRAWABLES, id)) {
            colorAttrId = android.R.attr.colorBackground;
            mode = PorterDuff.Mode.MULTIPLY;
        } else {
            // Ids in no list are left unchanged; TintResources relies on this because it calls
            // this method for every drawable it loads.
            return;
        }

        if (mode == null) {
            mode = DEFAULT_TINT_MODE;
        }

        final int color = resolveThemeColor(colorAttrId);
        // Filters are cached by color and mode, so drawables with the same tint share one filter
        // object.
        PorterDuffColorFilter filter = colorFilterCache.lookup(color, mode);

        if (filter == null) {
            filter = new PorterDuffColorFilter(color, mode);
            colorFilterCache.store(color, mode, filter);
        }

        drawable.setColorFilter(filter);
    }

    private static class ColorFilterCache extends LruCache<Integer, PorterDuffColorFilter> {
        public ColorFilterCache(int maxSize) {
            super(maxSize);
        }

        private static int hashFilterKey(int color, PorterDuff.Mode mode) {
            // Folds color and mode into a single int key; for example, color 0 gives 31 * 31 +
            // mode.hashCode(), which is 961 plus the mode's hash.
            return 31 * (color + 31) + mode.hashCode();
        }

        PorterDuffColorFilter lookup(int color, PorterDuff.Mode mode) {
            return get(hashFilterKey(color, mode));
        }

        PorterDuffColorFilter store(int color, PorterDuff.Mode mode, PorterDuffColorFilter filter) {
            return put(hashFilterKey(color, mode), filter);
        }
    }
}
