/*
 * Static helpers for comparing and copying calendar fields and for building calendars from epoch
 * milliseconds. Comparisons read each calendar's own fields, so two calendars in different time
 * zones are compared by their local date and hour.
 */
package com.raldatra.android.util;

import java.util.Calendar;
import java.util.TimeZone;

public final class CalendarUtils {
    private CalendarUtils() {}

    public static boolean isBeforeNow(Calendar calendar) {
        // Strictly earlier: a time equal to the current millisecond counts as not before now.
        return calendar.getTimeInMillis() < now();
    }

    public static void copyDate(Calendar dest, Calendar src) {
        dest.set(Calendar.YEAR, src.get(Calendar.YEAR));
        dest.set(Calendar.MONTH, src.get(Calendar.MONTH));
        dest.set(Calendar.DATE, src.get(Calendar.DATE));
    }

    public static void copyDateTime(Calendar dest, Calendar src) {
        copyDate(dest, src);
        // Only the hour is copied; dest keeps its own minutes, seconds and milliseconds.
        dest.set(Calendar.HOUR_OF_DAY, src.get(Calendar.HOUR_OF_DAY));
    }

    /**
     * The result is 0 to 6; e.g. with Monday (2) as first day, Sunday (1) gives 1 - 2 + 7 = 6 and
     * Tuesday (3) gives 1.
     */
    public static int dayOfWeekIndex(Calendar calendar) {
        // Index of the day counted from the calendar's first day of the week
        return calendar.get(Calendar.DAY_OF_WEEK) < calendar.getFirstDayOfWeek() ?
                calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7 :
                        calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek();
    }

    public static Calendar calendarAt(long millis) {
        return calendarAtZone(millis, null);
    }

    public static Calendar calendarAtZone(long millis, TimeZone zone) {
        Calendar calendar;
        // A null zone falls back to the default zone and locale of Calendar.getInstance.
        if (zone != null) {
            calendar = Calendar.getInstance(zone);
        } else {
            calendar = Calendar.getInstance();
        }

        calendar.setTimeInMillis(millis);
        return calendar;
    }

    public static boolean isSameDay(Calendar c1, Calendar c2) {
        return isSameMonth(c1, c2) && c1.get(Calendar.DATE) == c2.get(Calendar.DATE);
    }

    public static boolean isSameHour(Calendar c1, Calendar c2) {
        return isSameDay(c1, c2) && c1.get(Calendar.HOUR_OF_DAY) == c2.get(Calendar.HOUR_OF_DAY);
    }

    public static boolean isSameMonth(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) &&
                c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH);
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
