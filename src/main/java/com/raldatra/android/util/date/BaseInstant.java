/*
 * Base for points in time of second precision: the millisecond value is cut to a whole second when
 * the object is built. Ordering, equality and differences all work on that cut value.
 */
package com.raldatra.android.util.date;

import com.raldatra.android.lang.Longs;

/**
 * Base class for points in time, truncated to the second.
 */
public abstract class BaseInstant implements Comparable<BaseInstant>
{

    public final long millis;

    BaseInstant(long when)
    {
        this.millis = truncateToSecond(when);
    }

    private static long truncateToSecond(long millis)
    {
        // Integer division truncates toward zero, so 1999 becomes 1000 while -1500 becomes -1000.
        return (millis / 1000) * 1000;
    }

    public long minus(BaseInstant other)
    {
        // The difference is in milliseconds and is always a multiple of 1000.
        return millis - other.millis;
    }

    public boolean isAfter(BaseInstant other)
    {
        return millis > other.millis;
    }

    public boolean isBefore(BaseInstant other)
    {
        return millis < other.millis;
    }

    public boolean isInFuture()
    {
        return millis > System.currentTimeMillis();
    }

    @Override
    public int compareTo(BaseInstant another)
    {
        return Longs.compare(millis, another.millis);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // Equality requires the same concrete class, so an Instant never equals a ZonedInstant
        // with the same millis.
        if (o == null || getClass() != o.getClass())
            return false;
        BaseInstant that = (BaseInstant) o;
        return millis == that.millis;
    }

    @Override
    public int hashCode()
    {
        return (int) (millis ^ (millis >>> 32));
    }
}
