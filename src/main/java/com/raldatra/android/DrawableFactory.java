/*
 * Builds backgrounds and icons in code from theme colors, color resources and dimensions, so views
 * get them without XML. Each static method creates new drawable objects on every call, and the
 * methods share no state. The icon method is the only one that loads an existing resource, and it
 * mutates that drawable before tinting it.
 */
package com.raldatra.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.raldatra.android.graphics.drawable.PressableDrawable;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.ViewStateSets;

public final class DrawableFactory {
    /**
     * Only the selected state is registered. In any other state the list has no matching entry and
     * draws nothing, so the accent pressable layer shows only while the view is selected.
     */
    public static Drawable createPressableBackground(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(ViewStateSets.SELECTED, new PressableDrawable(ThemeColors.getAccentColor(context)));
        return stateListDrawable;
    }

    public static Drawable createSolidBackground(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(ThemeColors.getControlActivatedColor(context));
        return gradientDrawable;
    }

    public static Drawable createButtonBackground(Context context) {
        GradientDrawable base = new GradientDrawable();
        base.setShape(GradientDrawable.RECTANGLE);
        base.setColor(ContextCompat.getColor(context, R.color.ct_dark_gray_10p));
        base.setCornerRadius(LocaleUtils.dpToPx(context, 8.0f));
        GradientDrawable accent = new GradientDrawable();
        accent.setShape(GradientDrawable.RECTANGLE);
        accent.setColor(ThemeColors.getAccentColor(context));
        accent.setCornerRadius(LocaleUtils.dpToPx(context, 8.0f));
        // Layer 0 is the gray track and layer 1 is the accent fill, wrapped in a ClipDrawable
        // anchored left and clipped horizontally. Level 0 shows none of the fill and level 10000
        // shows all of it, so level 5000 reveals the left half.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{base, new ClipDrawable(accent, Gravity.LEFT, ClipDrawable.HORIZONTAL)});
        // The background and progress ids let a ProgressBar find these layers and drive the clip
        // level from its progress.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);
        return layerDrawable;
    }

    public static Drawable createOutlinedBackground(Context context) {
        Resources resources = context.getResources();
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable selected = new GradientDrawable();
        selected.setShape(GradientDrawable.RECTANGLE);
        selected.setColor(ThemeColors.getAccentColor(context));
        selected.setCornerRadius(resources.getDimension(R.dimen.corner_radius_medium));
        // The selected entry must be added before the catch-all, because a StateListDrawable uses
        // the first entry that matches. In the other order the outline would always win.
        stateListDrawable.addState(ViewStateSets.SELECTED, selected);
        GradientDrawable outline = new GradientDrawable();
        outline.setShape(GradientDrawable.RECTANGLE);
        // The fill is transparent, so only the stroke is drawn when the view is not selected.
        outline.setColor(Color.TRANSPARENT);
        outline.setCornerRadius(resources.getDimension(R.dimen.corner_radius_medium));
        outline.setStroke(resources.getDimensionPixelSize(R.dimen.divider_medium), ContextCompat.getColor(context, R.color.ct_light_gray));
        stateListDrawable.addState(ViewStateSets.ANY_STATE, outline);
        return stateListDrawable;
    }

    public static Drawable createGoUpIcon(Context context) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_navigation_go_up));
        // mutate() gives this drawable its own state, so the tint does not carry over to other
        // drawables loaded from the same resource.
        DrawableCompat.setTint(drawable.mutate(), ThemeColors.getControlActivatedColor(context));
        return drawable;
    }
}
