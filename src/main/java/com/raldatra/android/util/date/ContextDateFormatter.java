/*
 * Implements DateFormatter with SimpleDateFormat for explicit patterns, and with Context-based
 * formatters for durations and times of day.
 */
package com.raldatra.android.util.date;

import android.content.Context;

import com.raldatra.android.text.format.DurationFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class ContextDateFormatter implements DateFormatter
{

    private final Context context;

    public ContextDateFormatter(Context context)
    {this.context = context;}

    private TimeZone createZone(int offsetMillis)
    {
        // Builds a fixed-offset zone with no daylight rules; the id is only a label.
        return new SimpleTimeZone(offsetMillis, "???");
    }

    @Override
    public String format(String pattern, ZonedInstant when)
    {
        // A new format on each call with Locale.ROOT gives output that does not depend on the
        // device locale, and no SimpleDateFormat is shared between threads.
        final DateFormat format = new SimpleDateFormat(pattern, Locale.ROOT);
        // Applying the instant's own offset prints the wall-clock fields of that zone instead of
        // those of the device zone.
        format.setTimeZone(createZone(when.offset));
        return format.format(new Date(when.millis));
    }

    @Override
    public String formatTime(long millis)
    {
        return DurationFormatter.formatDuration(context, millis);
    }

    @Override
    public String formatDate(ZonedInstant when)
    {
        return com.raldatra.android.text.format.DateFormatter.formatHourMinuteAt(context, when);
    }

}
