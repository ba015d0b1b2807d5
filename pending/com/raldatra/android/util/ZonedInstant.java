/*
 * Pairs an instant in milliseconds with a UTC offset in milliseconds, and parcels them as that
 * long followed by that int. Equality and hashing cover both the inherited instant and the offset,
 * so one moment seen under two offsets gives two unequal values. The local-date check reuses a
 * calendar holder cached per thread: it sets each side's zone offset before its time, then asks
 * Calendars whether both land on the same day.
 */
package com.raldatra.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.raldatra.android.parcel.ParcelableCreator;

public class ZonedInstant extends Instant implements Parcelable {

    /**
     * One holder per thread lets isSameLocalDate reuse calendars without creating new ones or
     * sharing them between threads; each call overwrites the holder's state.
     */
    private static final ThreadLocal<CalendarHolder> calendarCache = new CalendarCacheFactory();

    /**
     * The offset from UTC in the zone this instant is considered to be in, in milliseconds.
     */
    public final int offset;

    public static final ParcelableCreator<ZonedInstant> CREATOR = new InstantCreator();

    public ZonedInstant(long millis, int offset) {
        super(millis);
        this.offset = offset;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else if (!super.equals(o)) {
            return false;
        } else {
            ZonedInstant that = (ZonedInstant) o;
            return this.offset == that.offset;
        }
    }

    @Override
    public int hashCode() {
        // Mixes the offset into the inherited hash so that unequal offsets usually hash apart, in
        // step with equals.
        int result = super.hashCode();
        result = 31 * result + offset;
        return result;
    }

    @Override
    public String toString() {
        return "ZonedInstant{" +
                "when=" + millis +
                ", offset=" + offset +
                '}';
    }

    // region Base operations

    public boolean isSameLocalDate(ZonedInstant instant) {
        // Each zone is set before its time so the calendar fields are worked out in that offset.
        // Example: 23:30 UTC with offset +3600000 is 00:30 on the next local day, while the other
        // instant at 23:30 UTC with offset 0 stays on the same day, so the result is false.
        CalendarHolder holder = calendarCache.get();
        holder.zone.setRawOffset(offset);
        holder.calendar.setTimeZone(holder.zone);
        holder.calendar.setTimeInMillis(millis);
        holder.otherZone.setRawOffset(instant.offset);
        holder.otherCalendar.setTimeZone(holder.otherZone);
        holder.otherCalendar.setTimeInMillis(instant.millis);

        return Calendars.isSameDay(holder.calendar, holder.otherCalendar);
    }

    // endregion


    // region Parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order, long then int, is the parcel layout that the reading side must follow.
        dest.writeLong(millis);
        dest.writeInt(offset);
    }

    // endregion

}
