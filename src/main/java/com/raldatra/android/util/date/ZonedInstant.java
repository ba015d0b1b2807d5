/*
 * Pairs an instant of second precision with the UTC offset, in milliseconds, that it was written
 * in. Parsing takes the absolute time from Instant.parse3 and pulls the trailing ±HH:MM offset out
 * separately with a regex. Formatting and the same-day check then read wall-clock fields in that
 * offset through fixed-offset SimpleTimeZone objects. isSameDayAs reuses per-thread scratch
 * calendars and zones, so each call resets them fully before reading.
 */
package com.raldatra.android.util.date;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.util.CalendarUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Similar to {@link com.raldatra.android.util.date.Instant}, but retains the original time zone.
 */
public class ZonedInstant extends BaseInstant implements Parcelable
{
    //region Factories

    /**
     * Creates a new instance from a millisecond timestamp and a UTC offset.
     */
    public static ZonedInstant of(long instantMillis, int offsetMillis)
    {
        return new ZonedInstant(instantMillis, offsetMillis);
    }

    public static ZonedInstant parse(String when)
    {
        // The string is read twice: the absolute millis come from Instant, the offset from the
        // suffix; a string ending in Z has no match and gets offset 0.
        final long instantMillis = Instant.parse3(when).millis;
        final int offsetMillis = parseOffset(when);
        return new ZonedInstant(instantMillis, offsetMillis);
    }

    /**
     * Anchored at the end, so only a final sign, two hour digits, a colon and two minute digits
     * count; +0530 without the colon does not match.
     */
    private static final Pattern OFFSET_PATTERN = Pattern.compile("([-+])(\\d{2}):(\\d{2})$");

    private static int parseOffset(String when)
    {
        final Matcher matcher = OFFSET_PATTERN.matcher(when);
        if (!matcher.find())
        {
            return 0;
        }
        int hourOfDay, minute;
        try
        {
            hourOfDay = Integer.parseInt(matcher.group(2));
            minute = Integer.parseInt(matcher.group(3));
        }
        catch (NumberFormatException e)
        {
            // Each group holds exactly two ASCII digits by the regex, so parseInt cannot fail
            // here.
            throw new AssertionError(e);
        }
        // Hours above 23 or minutes above 59 give offset 0 instead of an error.
        if (hourOfDay < 0 || hourOfDay > 23 || minute < 0 || minute > 59)
        {
            return 0;
        }
        final String sign = matcher.group(1);
        // With -05:30, 5*3600000 + 30*60000 = 19800000, and the sign makes it -19800000.
        final int relative = hourOfDay * 60 * 60 * 1000 + minute * 60 * 1000;
        return "-".equals(sign) ? -relative : relative;
    }

    //endregion

    //region Fields

    public final int offset;

    //endregion

    //region Equality and ordering

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        // Both the cut millis and the offset must match, so the same moment in two offsets is not
        // equal.
        if (!super.equals(o))
            return false;
        ZonedInstant that = (ZonedInstant) o;
        return offset == that.offset;
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        // Mixes the offset into BaseInstant's hash so that it agrees with equals.
        result = 31 * result + offset;
        return result;
    }

    /**
     * Compares the calendar days of both instants, each read in its own offset.
     *
     * @param other The instant to compare to.
     */
    public boolean isSameDayAs(ZonedInstant other)
    {
        // Two zone and calendar pairs are needed because each instant is read in its own offset:
        // 23:00 UTC at +02:00 is 01:00 on the next day, while 00:30 UTC of that next day at -01:00
        // is 23:30 of the earlier day, so these two instants fall on different days.
        final ScratchCalendars scratch = ZonedInstant.scratch.get();
        // Each call overwrites offset, zone and time, so nothing from an earlier call on this
        // thread carries over.
        scratch.localZone.setRawOffset(offset);
        scratch.localCalendar.setTimeZone(scratch.localZone);
        scratch.localCalendar.setTimeInMillis(millis);
        scratch.otherZone.setRawOffset(other.offset);
        scratch.otherCalendar.setTimeZone(scratch.otherZone);
        scratch.otherCalendar.setTimeInMillis(other.millis);
        return CalendarUtils.isSameDay(scratch.localCalendar, scratch.otherCalendar);
    }

    //endregion

    //region Parcelable

    @Override
    public String toString()
    {
        return "ZonedInstant{" +
                "when=" + millis +
                ", offset=" + offset +
                '}';
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // The order of writes must match the creator's reads, the long first and then the int.
        parcel.writeLong(millis);
        parcel.writeInt(offset);
    }

    public static final com.raldatra.android.os.DefaultLoaderCreator<ZonedInstant> CREATOR
            = new com.raldatra.android.os.DefaultLoaderCreator<ZonedInstant>()
    {
        @Override
        public ZonedInstant[] newArray(int size)
        {
            return new ZonedInstant[size];
        }

        @Override
        public ZonedInstant createFromParcel(Parcel in, final ClassLoader loaderClass)
        {
            // Arguments are evaluated left to right, so the long is read before the int, matching
            // writeToParcel.
            return new ZonedInstant(in.readLong(), in.readInt());
        }
    };

    //endregion

    //region Formatting

    private static final ThreadLocal<SimpleDateFormat> offsetFormat = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            // Despite its name, this holds the display format; formatInOffset sets its zone on
            // every use.
            return com.raldatra.android.text.DateFormats.newDisplayFormat();
        }
    };

    public String formatInOffset()
    {
        final SimpleDateFormat format = offsetFormat.get();
        // The zone is replaced on each call because every instance on this thread shares this one
        // format.
        format.setTimeZone(new SimpleTimeZone(offset, ""));
        return format.format(new Date(millis));
    }

    //endregion

    //region Constructors

    private ZonedInstant(long instantMillis, int offsetMillis)
    {
        // Millis are cut to the second by BaseInstant; the offset is stored as given.
        super(instantMillis);
        this.offset = offsetMillis;
    }

    //endregion

    //region Local classes

    /* Scratches can be safely thread confined. */
    private static final ThreadLocal<ScratchCalendars> scratch = new ThreadLocal<ScratchCalendars>()
    {
        @Override
        protected ScratchCalendars initialValue()
        {
            return new ScratchCalendars();
        }
    };

    /**
     * Holds two calendar and zone pairs so that isSameDayAs can read both instants without
     * allocating; the zones are changed in place through setRawOffset.
     */
    private static final class ScratchCalendars
    {
        public final Calendar localCalendar;
        public final Calendar otherCalendar;
        public final TimeZone localZone;
        public final TimeZone otherZone;

        {
            localCalendar = Calendar.getInstance();
            otherCalendar = Calendar.getInstance();
            // Both zones start at offset 0 and are overwritten before each use.
            localZone = new SimpleTimeZone(0, "");
            otherZone = new SimpleTimeZone(0, "");
        }
    }

    //endregion
}
