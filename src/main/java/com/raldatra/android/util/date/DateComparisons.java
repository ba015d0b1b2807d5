/*
 * Decides whether an instant falls on today's or tomorrow's calendar day. The day is read either
 * in the device's default zone or in the fixed offset that a ZonedInstant carries. Each check
 * loads the instant and the current time into two per-thread scratch calendars. The tomorrow
 * checks then shift the current time forward by one day, and CalendarUtils.isSameDay compares the
 * two. Because these scratch objects are reused, every method first resets both zone and time on
 * them.
 */
package com.raldatra.android.util.date;

import com.raldatra.android.util.CalendarUtils;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public final class DateComparisons
{

    /* Scratch instances reused per thread to spare allocations. */
    private static final ThreadLocal<Calendar> calendar = new ThreadLocal<Calendar>()
    {
        @Override
        protected Calendar initialValue()
        {
            return Calendar.getInstance();
        }
    };
    private static final ThreadLocal<Calendar> scratchNowCalendar = new ThreadLocal<Calendar>()
    {
        @Override
        protected Calendar initialValue()
        {
            return Calendar.getInstance();
        }
    };
    /**
     * A mutable fixed-offset zone, reset with setRawOffset before each zoned check.
     */
    private static final ThreadLocal<TimeZone> offsetZone = new ThreadLocal<TimeZone>()
    {
        @Override
        protected TimeZone initialValue()
        {
            return new SimpleTimeZone(0, "");
        }
    };
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    public static boolean isToday(Instant when)
    {
        final Calendar instantCalendar = calendar.get();
        // The zone is set on every call because this thread's scratch calendar may still hold an
        // offset zone from an earlier zoned check.
        instantCalendar.setTimeZone(TimeZone.getDefault());
        instantCalendar.setTimeInMillis(when.millis);
        final Calendar nowCalendar = scratchNowCalendar.get();
        nowCalendar.setTimeZone(TimeZone.getDefault());
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        return CalendarUtils.isSameDay(instantCalendar, nowCalendar);
    }

    public static boolean isTodayInZone(ZonedInstant when) {
        final TimeZone zone = offsetZone.get();
        // The same zone object goes to both calendars, so both are read in the instant's offset;
        // at +02:00, an instant at 23:30 UTC counts as the following day.
        zone.setRawOffset(when.offset);

        final Calendar instantCalendar = calendar.get();
        instantCalendar.setTimeZone(zone);
        instantCalendar.setTimeInMillis(when.millis);

        final Calendar nowCalendar = scratchNowCalendar.get();
        nowCalendar.setTimeZone(zone);
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        return CalendarUtils.isSameDay(instantCalendar, nowCalendar);
    }

    public static boolean isTomorrow(Instant when)
    {
        final Calendar instantCalendar = calendar.get();
        instantCalendar.setTimeZone(TimeZone.getDefault());
        instantCalendar.setTimeInMillis(when.millis);
        final Calendar nowCalendar = scratchNowCalendar.get();
        nowCalendar.setTimeZone(TimeZone.getDefault());
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        // Moving the current time forward one day makes a same-day match mean tomorrow; Calendar
        // carries the last day of a month over into the next month.
        nowCalendar.add(Calendar.DATE, 1);
        return CalendarUtils.isSameDay(instantCalendar, nowCalendar);
    }

    /**
     * Same check as isTomorrow, in the instant's own offset.
     */
    public static boolean isTomorrowInZone(ZonedInstant when) {
        final TimeZone zone = offsetZone.get();
        zone.setRawOffset(when.offset);

        final Calendar instantCalendar = calendar.get();
        instantCalendar.setTimeZone(zone);
        instantCalendar.setTimeInMillis(when.millis);

        final Calendar nowCalendar = scratchNowCalendar.get();
        nowCalendar.setTimeZone(zone);
        nowCalendar.setTimeInMillis(System.currentTimeMillis());
        nowCalendar.add(Calendar.DATE, 1);
        return CalendarUtils.isSameDay(instantCalendar, nowCalendar);
    }
    
}
