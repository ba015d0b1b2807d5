package com.raldatra.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.parcel.ParcelableCreator;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * A wrapper around a {@link Calendar}.
 */
public final class DateComponents implements Parcelable, Comparable {

    /**
     * Every calendar here uses UTC, so fields set and read through this class never shift with
     * daylight saving.
     */
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Parcels carry only the millis; reading them back rebuilds a UTC calendar with seconds
     * cleared.
     */
    public static final ParcelableCreator<DateComponents> CREATOR = new DateComponentsCreator();


    // region Fields

    // Seconds and milliseconds are kept at 0.
    private final Calendar calendar;

    // endregion


    // region Constructors

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException when given anything that is not a DateComponents.
        return compare((DateComponents) o);
    }

    public DateComponents(DateComponents dateComponents) {
        this(dateComponents.getMillis());
    }

    /**
     * Seconds and milliseconds are zeroed here, so ofMillis(61_500) holds 60_000 and two values
     * differing only below a minute compare equal.
     */
    private DateComponents(long millis) {
        calendar = Calendars.createCalendar(millis, UTC);

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    // endregion


    // region Static factory methods

    public static DateComponents now() {
        DateComponents dateComponents = new DateComponents(0);
        dateComponents.setToNow();

        return dateComponents;
    }

    public static DateComponents ofDate(int year, int month, int monthDay) {
        // Starts from epoch 0 in UTC, so hour and minute are 0 unless set later.
        DateComponents dateComponents = new DateComponents(0);
        dateComponents.setDate(year, month, monthDay);

        return dateComponents;
    }

    public static DateComponents ofMillis(long millis) {
        return new DateComponents(millis);
    }

    // endregion


    // region Getters

    /**
     * @return The current year.
     */
    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    /**
     * @return The current human readable month, starting from 1 not from 0 like {@link Calendar}.
     */
    public int getMonth() {
        // Calendar months are 0-based: January is stored as 0 and returned as 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    /**
     * @return The current month day.
     */
    public int getMonthDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * @return The current hour in 24h format.
     */
    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * @return The current minute.
     */
    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    // endregion


    // region Setters

    public void setYear(int year) {
        calendar.set(Calendar.YEAR, year);
    }

    /**
     * @param month The human readable month, starting from 1 not from 0 like {@link Calendar}.
     */
    public void setMonth(int month) {
        // setMonth(1) stores Calendar.JANUARY (0). Out-of-range values are handled by the
        // calendar's own leniency rules.
        calendar.set(Calendar.MONTH, month - 1);
    }

    public void setMonthDay(int monthDay) {
        calendar.set(Calendar.DAY_OF_MONTH, monthDay);
    }

    public void setHour(int hour) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
    }

    public void setMinute(int minute) {
        calendar.set(Calendar.MINUTE, minute);
    }

    public void setDate(int year, int month, int monthDay) {
        setYear(year);
        setMonth(month);
        setMonthDay(monthDay);
    }

    public void setDateTime(int year, int month, int monthDay, int hour, int minute) {
        setDate(year, month, monthDay);
        setTime(hour, minute);
    }

    public void setTime(int hour, int minute) {
        setHour(hour);
        setMinute(minute);
    }

    // endregion


    // region Base operations

    /**
     * Sets current date and time to the device's date and time.
     */
    public void setToNow() {
        // The instant comes from the system clock, but switching back to UTC afterwards means the
        // fields are then read in UTC.
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeZone(UTC);
        // Keeps the minute-precision rule after taking the current time.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * @return Whether current date object is after the given date object.
     */
    public boolean isAfter(DateComponents dateComponents) {
        return compare(dateComponents) > 0;
    }

    /**
     * @return Whether current date object is before the given date object.
     */
    public boolean isBefore(DateComponents dateComponents) {
        return compare(dateComponents) < 0;
    }

    /**
     * @return Whether the current date is valid.
     */
    public boolean isValid() {
        return Calendars.isValid(calendar);
    }

    /**
     * @return Whether current date object is in the same day as the date object given in parameter.
     */
    public boolean isSameDay(DateComponents dateComponents) {
        return Calendars.isSameDay(calendar, dateComponents.calendar);
    }

    /**
     * @return Whether current date object has the same time as the date object given in parameter.
     */
    public boolean isSameTime(DateComponents dateComponents) {
        return Calendars.isSameTime(calendar, dateComponents.calendar);
    }

    /**
     * Sets current date to the one given in parameter.
     */
    public void setDateFrom(DateComponents dateComponents) {
        Calendars.setDateFrom(calendar, dateComponents.calendar);
    }

    /**
     * Sets current date and hour to the ones given in parameter.
     */
    public void setDateAndHourFrom(DateComponents dateComponents) {
        setDateFrom(dateComponents);
        // The minute is kept from this object; only date and hour are copied.
        setHour(dateComponents.getHour());
    }

    /**
     * Add the specified number of days (which can be negative) to the current date.
     */
    public void addDays(int days) {
        calendar.add(Calendar.DAY_OF_MONTH, days);
    }

    // endregion


    // region Misc

    public long getMillis() {
        return calendar.getTimeInMillis();
    }

    /**
     * @return Ordering of the current and the other date.
     */
    public int compare(DateComponents dateComponents) {
        // Calendar.compareTo orders by instant only, while equals below also compares calendar
        // settings such as time zone.
        return calendar.compareTo(dateComponents.calendar);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            DateComponents that = (DateComponents) o;
            return calendar.equals(that.calendar);
        }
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
                ", monthDay=" + getMonthDay() +
                ", month=" + getMonth() +
                ", year=" + getYear() +
                '}';
    }

    // endregion


    // region Parcelable

    private DateComponents(Parcel in) {
        this(in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getMillis());
    }

    // endregion

}
