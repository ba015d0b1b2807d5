/*
 * Formats a signed distance in meters as localized text, switching to kilometers for longer
 * distances. The sign is stripped first and prefixed as a plain '-' at the end. A class-wide
 * NumberFormat is rebuilt only when the context's locale changes. The number is then placed into a
 * unit string resource.
 */
package com.raldatra.android.text.format;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.ObjectUtils;

import java.text.NumberFormat;
import java.util.Locale;

public final class DistanceFormatter {
    private static Locale cachedLocale;
    private static NumberFormat cachedFormat;

    private DistanceFormatter() {
    }

    public static String formatDistance(Context context, int meters) {
        boolean negative = meters < 0;
        if (negative) {
            meters = Math.abs(meters);
        }

        int template;
        double value;
        int maximumFractionDigits;
        // Only values above 1000 switch units, so exactly 1000 prints as meters; 1500 becomes 1.5
        // with up to three fraction digits, then fills distance_kilometers.
        if (meters > 1000) {
            template = R.string.distance_kilometers;
            value = meters / 1000d;
            maximumFractionDigits = 3;
        } else {
            template = R.string.distance_meters;
            value = meters;
            maximumFractionDigits = 0;
        }

        synchronized (DistanceFormatter.class) {
            Locale locale = LocaleUtils.getLocale(context);
            if (!ObjectUtils.equal(cachedLocale, locale)) {
                cachedLocale = locale;
                cachedFormat = NumberFormat.getNumberInstance(cachedLocale);
            }
            // The shared format is reconfigured under the lock on each call, so the fraction
            // setting from one call can't leak into another thread's format call.
            cachedFormat.setMaximumFractionDigits(maximumFractionDigits);

            String s = context.getString(template, cachedFormat.format(value));
            if (negative) {
                s = '-' + s;
            }
            return s;
        }
    }
}
