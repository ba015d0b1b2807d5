/*
 * Reads display and language facts from a Context's resources and system services.
 * getCurrentLocale and getAppLocale are other names for getLocale, and resolveIndicatorHeight
 * builds on dpToPx.
 */
package com.raldatra.android.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.accessibility.AccessibilityManager;

import java.util.Locale;

/**
 * The locale the app's resources are shown in, and a few display measures.
 */
public final class LocaleUtils {

    private static final int TABLET_MIN_WIDTH_DP = 600;
    private static final int INDICATOR_UNDERLINE = 2;
    private static final int ROUNDED_INDICATOR_HEIGHT_DP = 4;

    private LocaleUtils() {
    }

    /** The locale of the context's configuration. */
    @SuppressWarnings("deprecation")
    public static Locale getLocale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Configuration.locale is deprecated, hence the suppression. A null value falls back to
        // the default locale.
        Locale locale = configuration.locale;
        return locale != null ? locale : Locale.getDefault();
    }

    public static Locale getCurrentLocale(Context context) {
        return getLocale(context);
    }

    public static Locale getAppLocale(Context context) {
        return getLocale(context);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 4dp at density 2.625 is 10.5px and becomes 11.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static boolean isTablet(Context context) {
        // smallestScreenWidthDp does not change with orientation, so a device counts as a tablet
        // in both orientations. The 600dp limit is inclusive.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    /** True while a spoken-feedback service (touch exploration) is on. */
    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // All three conditions must hold, so an enabled service without touch exploration gives
        // false.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /**
     * The height of a tab indicator: the underline shape is drawn as high as its own value, any
     * other shape as a rounded bar.
     */
    public static int resolveIndicatorHeight(Context context, int indicatorShape) {
        if (indicatorShape == INDICATOR_UNDERLINE) {
            // The underline case returns the shape value itself, 2, with no density scaling. Every
            // other shape gets 4dp converted to pixels.
            return indicatorShape;
        }
        return dpToPx(context, ROUNDED_INDICATOR_HEIGHT_DP);
    }
}
