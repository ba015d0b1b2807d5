/*
 * Reads values from the current theme (a runtime theme override, the action bar height, colors,
 * drawables, the toolbar background) and sets an activity's task description. Each lookup reuses
 * one TypedValue per thread that every call overwrites, so a result must be read before the next
 * lookup on that thread.
 */
package com.raldatra.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

import com.raldatra.android.R;

public final class ThemeUtils {
    private static final ThreadLocal<TypedValue> typedValueHolder = new ThreadLocal<TypedValue>() {
        @Override
        protected TypedValue initialValue() {
            return new TypedValue();
        }
    };

    private ThemeUtils() {
        /* Do not instantiate */
    }

    /**
     * Apply the custom runtime theme of the application to the given {@link Context}.
     */
    public static void applyRuntimeTheme(Context context) {
        TypedValue tv = typedValueHolder.get();
        Resources.Theme theme = context.getTheme();
        // Resolving with references followed gives the final style id; 0 means the attribute is
        // unset or not a reference, and the current theme is kept.
        theme.resolveAttribute(R.attr.ctRuntimeTheme, tv, true);

        if (tv.resourceId != 0) {
            // setTheme only affects views created afterwards, so this must run before the content
            // is inflated.
            context.setTheme(tv.resourceId);
        }
    }

    /**
     * Returns the size of the action bar, in pixels.
     */
    public static int getActionBarSize(Context context) {
        TypedValue tv = typedValueHolder.get();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(R.attr.actionBarSize, tv, true);
        // Converts the resolved dimension using the display density, e.g. 56dp at density 2.0
        // gives 112 pixels.
        return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
    }

    public static int resolveColor(Context context, int attr) {
        TypedValue tv = typedValueHolder.get();
        context.getTheme().resolveAttribute(attr, tv, true);
        // The color is loaded through the resolved resource id, so the attribute must point to a
        // color resource rather than hold a literal color.
        return ContextCompat.getColor(context, tv.resourceId);
    }

    public static Drawable resolveDrawable(Context context, int attr) {
        TypedValue tv = typedValueHolder.get();
        context.getTheme().resolveAttribute(attr, tv, true);
        // A literal color value becomes a ColorDrawable, a reference becomes the drawable it
        // names, and anything else yields null.
        if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return new ColorDrawable(tv.data);
        }

        return tv.resourceId != 0 ?
                ContextCompat.getDrawable(context, tv.resourceId) :
                null;
    }

    public static Drawable getToolbarBackground(Context context) {
        return resolveDrawable(context, R.attr.ctToolbarBackground);
    }

    /**
     * Sets the task description of the activity with the application name, launcher icon and the given color.
     */
    public static void setTaskDescription(Activity activity, int color) {
        Resources res = activity.getResources();
        Bitmap bitmap = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
        String label = res.getString(R.string.app_name);
        ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(label, bitmap, color);
        activity.setTaskDescription(taskDescription);
        bitmap.recycle();
    }

}
