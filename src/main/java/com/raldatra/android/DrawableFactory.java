package com.raldatra.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.raldatra.android.graphics.drawable.PressableDrawable;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.ViewStateSets;

public final class DrawableFactory {
    /**
     * Only the selected state has a drawable, so every other state draws no background.
     */
    public static Drawable createPressableBackground(Context context) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(ViewStateSets.SELECTED, new PressableDrawable(ThemeColors.getAccentColor(context)));
        return stateListDrawable;
    }

    public static Drawable createSolidBackground(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        // Shape 0 is GradientDrawable.RECTANGLE.
        gradientDrawable.setShape(0);
        gradientDrawable.setColor(ThemeColors.getControlActivatedColor(context));
        return gradientDrawable;
    }

    public static Drawable createButtonBackground(Context context) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setColor(ContextCompat.getColor(context, R.color.ct_dark_gray_10p));
        gradientDrawable.setCornerRadius(LocaleUtils.dpToPx(context, 8.0f));
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(0);
        gradientDrawable2.setColor(ThemeColors.getAccentColor(context));
        gradientDrawable2.setCornerRadius(LocaleUtils.dpToPx(context, 8.0f));
        // The accent layer is wrapped in a ClipDrawable, so its level controls how much of it
        // covers the grey base.
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{gradientDrawable, new ClipDrawable(gradientDrawable2, 3, 1)});
        // The layer ids let code that looks up layers by id find the base and the clipped layer.
        layerDrawable.setId(0, 16908288);
        layerDrawable.setId(1, 16908301);
        return layerDrawable;
    }

    public static Drawable createOutlinedBackground(Context context) {
        Resources resources = context.getResources();
        StateListDrawable stateListDrawable = new StateListDrawable();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(0);
        gradientDrawable.setColor(ThemeColors.getAccentColor(context));
        gradientDrawable.setCornerRadius(resources.getDimension(R.dimen.corner_radius_medium));
        stateListDrawable.addState(ViewStateSets.SELECTED, gradientDrawable);
        GradientDrawable gradientDrawable2 = new GradientDrawable();
        gradientDrawable2.setShape(0);
        // Colour 0 is fully transparent, so only the stroke is drawn when the view is not
        // selected.
        gradientDrawable2.setColor(0);
        gradientDrawable2.setCornerRadius(resources.getDimension(R.dimen.corner_radius_medium));
        gradientDrawable2.setStroke(resources.getDimensionPixelSize(R.dimen.divider_medium), ContextCompat.getColor(context, R.color.ct_light_gray));
        // StateListDrawable matches states in insertion order, so the catch-all must come after
        // SELECTED.
        stateListDrawable.addState(ViewStateSets.ANY_STATE, gradientDrawable2);
        return stateListDrawable;
    }

    public static Drawable createGoUpIcon(Context context) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.ic_navigation_go_up));
        // mutate() keeps the tint from changing other users of the same drawable resource.
        DrawableCompat.setTint(drawable.mutate(), ThemeColors.getControlActivatedColor(context));
        return drawable;
    }
}
