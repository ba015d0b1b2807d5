/*
 * Source of the current time in a given offset, for classifying zoned instants.
 */
package com.raldatra.android.util.date;

public interface ZonedClock
{
    ZonedInstant now(int zoneOffset);
    boolean isInFuture(ZonedInstant whenWithZone);
    boolean isToday(ZonedInstant whenWithZone);
    boolean isInPast(ZonedInstant whenWithZone);
}
