/*
 * Adapts DateFormatter to DateFormatSource by holding a Context and rendering each Instant as a
 * long-month date at the device's current zone offset.
 */
package com.raldatra.android.text.format;

import android.content.Context;

import com.raldatra.android.util.date.Instant;

public class ContextDateFormatter implements DateFormatSource {
    private final Context context;

    public ContextDateFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String formatDay(Instant instant) {
        return DateFormatter.formatLongMonthDay(context, instant);
    }
}
