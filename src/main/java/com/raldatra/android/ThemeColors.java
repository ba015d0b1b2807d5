/*
 * Static helpers that resolve the accent, control-activated and primary colour attributes of the
 * given context's theme to colour ints through ThemeUtils.
 */
package com.raldatra.android;

import android.content.Context;

import com.raldatra.android.util.ThemeUtils;

public final class ThemeColors {

    public static int getAccentColor(final Context context) {
        return ThemeUtils.resolveColor(context, R.attr.colorAccent);
    }

    public static int getControlActivatedColor(final Context context) {
        return ThemeUtils.resolveColor(context, R.attr.colorControlActivated);
    }

    public static int getPrimaryColor(final Context context) {
        return ThemeUtils.resolveColor(context, R.attr.colorPrimary);
    }
}
