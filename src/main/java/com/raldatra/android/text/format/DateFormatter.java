/*
 * Formats instants and calendar components as localized date and time strings, using patterns read
 * from string resources. Each public method picks a template index and passes a millisecond value
 * plus an offset to formatTemplate. formatTemplate shifts the time by that offset and renders it
 * in UTC, so the output shows wall-clock time at the offset. Formats come from getCachedFormat, a
 * per-thread cache keyed by locale and pattern. The class also serves as a ListFormatSource by
 * comma-joining strings.
 */
package com.raldatra.android.text.format;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.raldatra.android.R;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.date.DateComponents;
import com.raldatra.android.util.date.Instant;
import com.raldatra.android.util.date.ZonedInstant;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter implements ListFormatSource {

    /**
     * Joins already formatted dates (or labels) with a comma, in the given order.
     */
    @Override
    public String formatList(List<String> items) {
        // An empty list gives an empty string; items are not escaped, so a comma inside an item
        // reads the same as a separator.
        return android.text.TextUtils.join(", ", items);
    }

    /**
     * SimpleDateFormat instances are not thread-safe, so each thread gets its own
     * locale-to-pattern-to-format map instead of sharing instances behind a lock.
     */
    private static final ThreadLocal<ArrayMap<Locale, ArrayMap<String, SimpleDateFormat>>> formatCache = new ThreadLocal<ArrayMap<Locale, ArrayMap<String, SimpleDateFormat>>>() {
        @Override
        protected ArrayMap<Locale, ArrayMap<String, SimpleDateFormat>> initialValue() {
            return new ArrayMap<Locale, ArrayMap<String, SimpleDateFormat>>();
        }
    };

    /**
     * Each constant is a position in templateIds, so its value must match where its resource sits
     * in that array; EEEEMMMMdyyyy is 8 because that resource is the ninth entry.
     */
    private static final int H = 0;
    private static final int HHmm = 1;
    private static final int EEEEMMMMd = 2;
    private static final int EEEMMMd = 3;
    private static final int MMMMyyyy = 4;
    private static final int MMMMdyyyy = 5;
    private static final int EEEEMMMMdyyyy = 8;

    private static final int[] templateIds;

    static {
        // Order matters: getCachedFormat reads this array by index, so inserting or reordering
        // entries changes which pattern every constant selects.
        templateIds = new int[] {
                R.string.H,
                R.string.HHmm,
                R.string.EEEEMMMMd,
                R.string.EEEMMMd,
                R.string.MMMMyyyy,
                R.string.MMMMdyyyy,
                R.string.MMMMd,
                R.string.EEEMMMdyyyy,
                R.string.EEEEMMMMdyyyy
        };
    }

    /**
     * One Date per thread is reused and overwritten on each format call, avoiding an allocation
     * per call; it is only read within formatTemplate.
     */
    private static final ThreadLocal<Date> dateHolder = new ThreadLocal<Date>() {
        @Override
        protected Date initialValue() {
            return new Date();
        }
    };

    private static final TimeZone utcZone = TimeZone.getTimeZone("UTC");

    /**
     * Uses the device zone's offset at that very instant, so daylight saving is applied for the
     * moment being formatted, not for the current time.
     */
    private static String formatAtDefaultOffset(Context context, int template, long utcOffsetMillis) {
        return formatTemplate(context, template, utcOffsetMillis, TimeZone.getDefault().getOffset(utcOffsetMillis));
    }

    /**
     * Worked example: millis 0 with offset 3600000 sets the date to 01:00 UTC, and formatting in
     * UTC prints hour 1, the local time at UTC+1.
     */
    private static String formatTemplate(Context context, int template, long utcOffsetMillis, int offset) {
        if (template < 0 || template > templateIds.length) {
            throw new IllegalArgumentException("Unknown template");
        }

        Date date = dateHolder.get();
        date.setTime(utcOffsetMillis + offset);

        DateFormat format = getCachedFormat(context, template);
        // The cached format is shared by every call on this thread, so it is forced to UTC each
        // time; left in the default zone, the added offset would be applied twice.
        format.setTimeZone(utcZone);
        return format.format(date);
    }

    public static String formatFullDate(Context context, DateComponents dateComponents) {
        // Adds no offset, treating the value from toMillis as already holding the wall-clock
        // fields to print.
        return formatTemplate(context, EEEEMMMMd, dateComponents.toMillis(), 0);
    }

    public static String formatFullDateAt(Context context, ZonedInstant instant) {
        // Uses the offset stored with the instant rather than the device zone.
        return formatTemplate(context, EEEEMMMMd, instant.millis, instant.offset);
    }

    public static String formatWeekdayFullDateAt(Context context, ZonedInstant instant) {
        return formatTemplate(context, EEEEMMMMdyyyy, instant.millis, instant.offset);
    }

    public static String formatShortWeekdayDate(Context context, DateComponents dateComponents) {
        return formatTemplate(context, EEEMMMd, dateComponents.toMillis(), 0);
    }

    public static String formatShortWeekdayDay(Context context, Instant instant) {
        return formatAtDefaultOffset(context, EEEMMMd, instant.millis);
    }

    public static String formatShortWeekdayDateAt(Context context, ZonedInstant instant) {
        return formatTemplate(context, EEEMMMd, instant.millis, instant.offset);
    }

    public static String formatHour(Context context, DateComponents dateComponents) {
        return formatTemplate(context, H, dateComponents.toMillis(), 0);
    }

    public static String formatHourMinute(Context context, Instant instant) {
        return formatAtDefaultOffset(context, HHmm, instant.millis);
    }

    public static String formatHourMinuteAt(Context context, ZonedInstant instant) {
        return formatTemplate(context, HHmm, instant.millis, instant.offset);
    }

    public static String formatLongMonthDate(Context context, DateComponents dateComponents) {
        return formatTemplate(context, MMMMdyyyy, dateComponents.toMillis(), 0);
    }

    public static String formatLongMonthDay(Context context, Instant instant) {
        return formatAtDefaultOffset(context, MMMMdyyyy, instant.millis);
    }

    public static String formatLongMonthDateAt(Context context, ZonedInstant instant) {
        return formatTemplate(context, MMMMdyyyy, instant.millis, instant.offset);
    }

    public static String formatMonthYear(Context context, DateComponents dateComponents) {
        return formatTemplate(context, MMMMyyyy, dateComponents.toMillis(), 0);
    }

    public static String formatMonthYearAt(Context context, ZonedInstant instant) {
        return formatTemplate(context, MMMMyyyy, instant.millis, instant.offset);
    }

    /**
     * Builds a SimpleDateFormat on first use for a locale and pattern pair, then returns that same
     * instance for later calls on the same thread.
     */
    private static SimpleDateFormat getCachedFormat(Context context, int pos) {
        Locale locale = LocaleUtils.getLocale(context);
        ThreadLocal<ArrayMap<Locale, ArrayMap<String, SimpleDateFormat>>> cache = formatCache;

        ArrayMap<String, SimpleDateFormat> formats = cache.get().get(locale);
        if (formats == null) {
            formats = new ArrayMap<String, SimpleDateFormat>();
            cache.get().put(locale, formats);
        }

        // The pattern is re-read from resources on every call, so a change of configuration picks
        // up the new pattern and gets its own cache entry.
        String pattern = context.getString(templateIds[pos]);

        SimpleDateFormat format = formats.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern, locale);
            formats.put(pattern, format);
        }

        return format;
    }
}
