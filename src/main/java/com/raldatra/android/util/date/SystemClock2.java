/*
 * Implements ZonedClock on the system clock, building the current time in a caller-given offset
 * and answering past, future and today against it.
 */
package com.raldatra.android.util.date;

public class SystemClock2 implements ZonedClock
{
    @Override
    public ZonedInstant now(int zoneOffset)
    {return ZonedInstant.of(System.currentTimeMillis(), zoneOffset);}

    @Override
    public boolean isInFuture(ZonedInstant whenWithZone)
    {
        // The current time is also cut to the second, so an instant in the current second is
        // neither in the future nor in the past.
        return whenWithZone.isAfter(now(whenWithZone.offset));
    }

    @Override
    public boolean isToday(ZonedInstant whenWithZone)
    {
        return DateComparisons.isTodayInZone(whenWithZone);
    }

    @Override
    public boolean isInPast(ZonedInstant whenWithZone)
    {
        return whenWithZone.isBefore(now(whenWithZone.offset));
    }
}
