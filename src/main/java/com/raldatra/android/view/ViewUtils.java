/*
 * Static helpers that change one padding, margin or size value of a view while keeping the others.
 * They also provide a whole-pixel translation property for animators and a conversion from window
 * to view coordinates.
 */
package com.raldatra.android.view;

import android.graphics.Point;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small layout changes on views: paddings, margins, size, scale and parent.
 */
public final class ViewUtils {

    /** The view's vertical translation in whole pixels, for integer animators. */
    public static final Property<View, Integer> TRANSLATION_Y = new Property<View, Integer>(Integer.class, "translationY") {
        @Override
        public Integer get(View view) {
            // Math.round rounds halves up: 2.5 reads as 3 and -2.5 as -2.
            return Math.round(view.getTranslationY());
        }

        @Override
        public void set(View view, Integer value) {
            view.setTranslationY(value);
        }
    };

    private ViewUtils() {
    }

    public static void setPaddingTop(View view, int top) {
        // Reads the other three paddings first, so only the top changes.
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPaddingBottom(View view, int bottom) {
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
    }

    public static void setBottomPadding(View view, int bottom) {
        setPaddingBottom(view, bottom);
    }

    public static void setPaddingStart(View view, int start) {
        // Relative paddings: start is the left edge in left-to-right layouts and the right edge in
        // right-to-left ones.
        view.setPaddingRelative(start, view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
    }

    public static void setPaddingEnd(View view, int end) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), end, view.getPaddingBottom());
    }

    public static void setTopMargin(View view, int top) {
        // The view must already have margin layout params. With none, or with params of another
        // kind, this throws, unlike getRightMargin, which gives 0.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = top;
        // Setting the params back makes the view request a new layout; changing the field alone
        // would not.
        view.setLayoutParams(params);
    }

    public static void setMarginBottom(View view, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = bottom;
        view.setLayoutParams(params);
    }

    public static int getRightMargin(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) params).rightMargin : 0;
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Takes pixels or the MATCH_PARENT or WRAP_CONTENT constants.
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setScale(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /** Puts the spacing as top margin on every child but the first. */
    public static void setChildrenSpacing(ViewGroup group, int spacing) {
        // Starting at 1 leaves the first child's margin alone. With 3 children and a spacing of 8,
        // the second and third children get a top margin of 8; every child from the second on
        // needs margin params.
        for (int i = 1; i < group.getChildCount(); i++) {
            setTopMargin(group.getChildAt(i), spacing);
        }
    }

    public static void removeFromParent(View view) {
        // A view with no parent, or with a parent that is not a ViewGroup, is left as it is.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /** Converts a point in window coordinates to the view's own coordinates. */
    public static void toViewCoordinates(View view, Point windowPoint, Point out) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Both window coordinates are read before out is set, so windowPoint and out may be the
        // same Point. A view at (100, 200) turns window point (150, 260) into (50, 60).
        out.set(windowPoint.x - location[0], windowPoint.y - location[1]);
    }
}
