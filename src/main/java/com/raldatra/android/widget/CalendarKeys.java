/*
 * Turns a millisecond instant, shifted by an offset, into integer keys for its UTC calendar month
 * or day, and turns text into a long id; each thread reuses its own UTC Calendar, so callers share
 * no mutable calendar.
 */
package com.raldatra.android.widget;

import java.util.Calendar;
import java.util.TimeZone;

public final class CalendarKeys {

    private static final ThreadLocal<Calendar> utcCalendar = new ThreadLocal<Calendar>() {
        @Override
        protected Calendar initialValue() {
            return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        }
    };

    public static long monthKey(long timeMillis, int displacement) {
        final Calendar calendar = utcCalendar.get();
        calendar.setTimeInMillis(timeMillis + displacement);
        // MONTH is zero-based, so one year's keys run from year*100 to year*100+11.
        return calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH);
    }

    public static long dayKey(long timeMillis, int displacement) {
        final Calendar calendar = utcCalendar.get();
        calendar.setTimeInMillis(timeMillis + displacement);
        // DAY_OF_YEAR runs 1 to 366, which is below 1000, so keys from different years never
        // overlap.
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    public static long stableId(String text) {
        // The String.hashCode() method is specified the same way for the various Java
        // implementations
        return text.hashCode();
    }

}
