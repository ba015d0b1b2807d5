/*
 * Represents a point in time with no zone, cut to the second by BaseInstant. It can be parsed from
 * strings that end in Z or carry an offset, formatted for display, and carried through a Parcel as
 * one long. Each SimpleDateFormat is kept per thread because that class holds mutable state while
 * it parses and formats.
 */
package com.raldatra.android.util.date;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Describes a specific point in time.
 */
public class Instant extends BaseInstant implements Parcelable
{

    //region Factories

    /**
     * Creates a new instance from a millisecond timestamp.
     */
    public static Instant of(long when)
    {
        // The timestamp is cut to the second, so 1234567 becomes 1234000.
        return new Instant(when);
    }

    public static Instant parse3(String when)
    {
        // Only the absolute time is kept; any offset in the string is dropped after parsing.
        return new Instant(parseDate(when).getTime());
    }

    //endregion

    //region Formatting

    private static final ThreadLocal<SimpleDateFormat> zuluFormat = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return com.raldatra.android.text.DateFormats.newZuluFormat();
        }
    };

    private static final ThreadLocal<SimpleDateFormat> offsetFormat = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return com.raldatra.android.text.DateFormats.newOffsetFormat();
        }
    };

    private static Date parseDate(String when)
    {
        try
        {
            // A trailing Z picks the Zulu format; any other suffix goes to the offset format, and
            // a string that format rejects makes parsing throw a RuntimeException.
            final ThreadLocal<SimpleDateFormat> format = when.endsWith("Z") ? zuluFormat : offsetFormat;
            return format.get().parse(when);
        }
        catch (ParseException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static final ThreadLocal<SimpleDateFormat> displayFormat = new ThreadLocal<SimpleDateFormat>()
    {
        @Override
        protected SimpleDateFormat initialValue()
        {
            return com.raldatra.android.text.DateFormats.newDisplayFormat();
        }
    };

    //endregion

    //region Constructors

    private Instant(long when)
    {super(when);}

    //endregion

    //region Helpers

    @Override
    public String toString()
    {
        return "Instant{" +
                "when=" + millis +
                '}';
    }

    public String format3()
    {
        // Formats in the display format's own zone, because an Instant carries none.
        return displayFormat.get().format(new Date(millis));
    }

    //endregion

    //region Parcelable

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        // Writes millis that are already cut; the creator feeds them back through the constructor,
        // whose truncation leaves them unchanged.
        parcel.writeLong(millis);
    }

    public static final com.raldatra.android.os.DefaultLoaderCreator<Instant> CREATOR
            = new com.raldatra.android.os.DefaultLoaderCreator<Instant>()
    {
        @Override
        public Instant[] newArray(int size)
        {
            return new Instant[size];
        }

        @Override
        public Instant createFromParcel(Parcel in, final ClassLoader loaderClass)
        {
            return new Instant(in.readLong());
        }
    };

    //endregion

}
