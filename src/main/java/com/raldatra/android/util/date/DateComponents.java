/*
 * Holds a mutable date and time of minute precision in a Calendar, with one-based month accessors,
 * parsing from ISO-like strings, ISO output, comparisons and Parcel transport as one long.
 * Factories build a value from millis, from the current time, from a date or from a string. The
 * private constructor clears seconds and milliseconds, so every value starts on a whole minute.
 * setNow reads the current time through the default zone and then switches the calendar to UTC
 * before clearing seconds.
 */
package com.raldatra.android.util.date;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.util.CalendarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateComponents implements Comparable<DateComponents>, Parcelable {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Formats in UTC with a literal +00:00 suffix, one instance per thread because
     * SimpleDateFormat holds mutable state.
     */
    private static final ThreadLocal<SimpleDateFormat> isoFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'", Locale.ROOT);
            format.setTimeZone(UTC);
            return format;
        }
    };

    /**
     * Used by parseDate for strings that end in Z; dateFormat below takes all other strings.
     */
    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return com.raldatra.android.text.DateFormats.newZuluFormat();
        }
    };

    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return com.raldatra.android.text.DateFormats.newOffsetFormat();
        }
    };

    /**
     * The backing calendar whose fields every getter and setter reads and writes.
     */
    private final Calendar calendar;


    //region Constructors

    private DateComponents(long millis) {
        this.calendar = CalendarUtils.calendarAtZone(millis, UTC);
        // Clearing seconds and milliseconds gives minute precision: 10:15:42.500 becomes
        // 10:15:00.000, so times within one minute are equal under compareTo.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static DateComponents now() {
        // Millis 0 only gives a calendar to overwrite with the current time.
        DateComponents date = new DateComponents(0);
        date.setNow();
        return date;
    }

    public static DateComponents parse(String when) {
        return fromMillis(parseDate(when).getTime());
    }

    public static DateComponents ofDate(int year, int month, int day) {
        // Hour and minute keep whatever values millis 0 produced in the backing calendar.
        DateComponents date = new DateComponents(0);
        date.setDate(year, month, day);
        return date;
    }

    public DateComponents(DateComponents that) {
        // Copies by going through millis, so the copy gets its own calendar instead of sharing the
        // other one.
        this(that.toMillis());
    }

    public static DateComponents fromMillis(long millis) {
        return new DateComponents(millis);
    }

    private static Date parseDate(String when) {
        try {
            final ThreadLocal<SimpleDateFormat> format;
            // A trailing Z selects the Zulu format; anything else goes to the offset format.
            if (when.endsWith("Z")) {
                format = dateTimeFormat;
            } else {
                format = dateFormat;
                /* Compensate for missing time and time zone. */
                if (when.length() == 10) {
                    when += "T00:00:00+00:00";
                }
            }
            return format.get().parse(when);
        } catch (ParseException e) {
            // A parse failure surfaces as an unchecked RuntimeException that wraps the
            // ParseException.
            throw new RuntimeException(e);
        }
    }

    //endregion



    //region Getters

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        // Calendar months are zero-based; the +1 here and the -1 in setMonth let callers use 1 for
        // January.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    //endregion

    //region Modifiers

    public void setYear(int year) {
        calendar.set(Calendar.YEAR, year);
    }

    public void setMonth(int month) {
        calendar.set(Calendar.MONTH, month - 1);
    }

    public void setDay(int day) {
        calendar.set(Calendar.DAY_OF_MONTH, day);
    }

    public void setHour(int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
    }

    public void setMinute(int minute) {
        calendar.set(Calendar.MINUTE, minute);
    }

    /**
     * Calendar only stores these fields and recomputes them on the next read, so a day 31 left
     * from an earlier value does not push a February forward before setDay replaces it.
     */
    public void setDate(int year, int month, int day) {
        setYear(year);
        setMonth(month);
        setDay(day);
    }

    public void setTime(int hour, int minute) {
        // Seconds are untouched and stay 0 from construction.
        setHour(hour);
        setMinute(minute);
    }

    public void setDateTime(int year, int month, int date, int hour, int minute) {
        setDate(year, month, date);
        setTime(hour, minute);
    }

    public void setNow() {
        // Special handling because of the local timezone
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeZone(UTC);
        // Cleared again because the current time carries seconds and milliseconds.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    //endregion

    //region Tests

    public boolean isAfter(DateComponents date) {
        return compareTo(date) > 0;
    }

    public boolean isBefore(DateComponents date) {
        return compareTo(date) < 0;
    }

    public boolean isSameHour(DateComponents that) {
        return CalendarUtils.isSameHour(calendar, that.calendar);
    }

    public boolean isSameDay(DateComponents that) {
        return CalendarUtils.isSameDay(calendar, that.calendar);
    }

    public boolean isBeforeNow() {
        return CalendarUtils.isBeforeNow(calendar);
    }

    //endregion

    //region Conversions

    public void addDays(int amount) {
        // DAY_OF_MONTH addition carries into the next month and year, so adding 1 to the 31st of a
        // 31-day month gives the 1st of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, amount);
    }

    public void setDateFrom(DateComponents other) {
        CalendarUtils.copyDateTime(calendar, other.calendar);
    }

    public void setDateTimeFrom(DateComponents other) {
        setDateFrom(other);
        setHour(other.getHour());
    }

    public long toMillis() {
        return calendar.getTimeInMillis();
    }

    public String format() {
        // The output always ends in a literal +00:00 because the format runs in UTC.
        return isoFormat.get().format(new Date(toMillis()));
    }

    //endregion

    //region Other

    @Override
    public int compareTo(DateComponents another) {
        // Calendar.compareTo orders by millisecond time only, while equals and hashCode below also
        // depend on Calendar settings such as the zone.
        return calendar.compareTo(another.calendar);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        DateComponents that = (DateComponents) o;
        return calendar.equals(that.calendar);
    }

    @Override
    public int hashCode() {
        return calendar.hashCode();
    }

    @Override
    public String toString() {
        return "DateComponents{" +
                "minute=" + getMinute() +
                ", hour=" + getHour() +
                ", monthDay=" + getDay() +
                ", month=" + getMonth() +
                ", year=" + getYear() +
                '}';
    }

    //endregion

    //region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the millis cross the Parcel.
        parcel.writeLong(toMillis());
    }

    public static final com.raldatra.android.os.DefaultLoaderCreator<DateComponents> CREATOR = new com.raldatra.android.os.DefaultLoaderCreator<DateComponents>() {

        @Override
        public DateComponents createFromParcel(Parcel in, final ClassLoader loaderClass) {
            return new DateComponents(in);
        }

        @Override
        public DateComponents[] newArray(int size) {
            return new DateComponents[size];
        }
    };

    private DateComponents(Parcel in) {
        // The restored value goes through the millis constructor, so seconds are cleared again.
        this(in.readLong());
    }

    //endregion

}
