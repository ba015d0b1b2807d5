/*
 * Formats a signed mass in grams as localized text, switching to kilograms from 1000 g up. The
 * sign is stripped first and prefixed as '-' at the end. A class-wide NumberFormat is rebuilt only
 * when the context's locale changes. The number then fills a unit string resource.
 */
package com.raldatra.android.text.format;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.ObjectUtils;

import java.text.NumberFormat;
import java.util.Locale;

public final class MassFormatter {
    private static Locale cachedLocale;
    private static NumberFormat cachedFormat;

    public static String formatMass(Context context, int grams) {
        boolean negative = grams < 0;
        if (negative) {
            grams = Math.abs(grams);
        }

        int template;
        double value;
        int maximumFractionDigits;
        // Exactly 1000 already switches units: 2500 g becomes 2.5 with up to three fraction digits
        // and fills mass_kilograms, while 999 stays as grams.
        if (grams >= 1000) {
            template = R.string.mass_kilograms;
            value = grams / 1000d;
            maximumFractionDigits = 3;
        } else {
            template = R.string.mass_grams;
            value = grams;
            maximumFractionDigits = 0;
        }

        // The lock guards the cached locale and format, so reconfiguring and formatting happen
        // together without another thread changing the fraction setting in between.
        synchronized (DistanceFormatter.class) {
            Locale locale = LocaleUtils.getLocale(context);
            if (!ObjectUtils.equal(cachedLocale, locale)) {
                cachedLocale = locale;
                cachedFormat = NumberFormat.getNumberInstance(cachedLocale);
            }
            cachedFormat.setMaximumFractionDigits(maximumFractionDigits);

            String s = context.getString(template, cachedFormat.format(value));
            if (negative) {
                s = '-' + s;
            }
            return s;
        }
    }
}
