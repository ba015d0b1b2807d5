/*
 * Appends an overnight icon and a spoken suffix to a departure time label when arrival falls on a
 * different day. Each thread keeps one reusable Calendar and fixed-offset TimeZone in a
 * ThreadLocal, so formatOvernight allocates neither. The zone's raw offset is reset to the
 * arrival's offset on every call before the hour is read.
 */
package com.raldatra.android.text;

import android.content.Context;
import android.text.style.DynamicDrawableSpan;

import com.raldatra.android.R;
import com.raldatra.android.text.style.ScaledImageSpan;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class OvernightSuffixFormatter {

    private static final class CalendarState {

        public final Calendar calendar;

        public final TimeZone timeZone;

        public CalendarState() {
            calendar = Calendar.getInstance();
            // The offset is overwritten on each use, so this initial zero offset never affects a
            // result.
            timeZone = new SimpleTimeZone(0, "");
        }
    }

    private static final ThreadLocal<CalendarState> states = new ThreadLocal<CalendarState>() {

        @Override
        protected CalendarState initialValue() {
            return new CalendarState();
        }
    };

    private final Context context;

    private final ScaledImageSpan overnightIndicator;

    public OvernightSuffixFormatter(final Context context) {
        this.context = context;
        // One span instance is created per formatter and reused in every result it builds.
        overnightIndicator = new ScaledImageSpan(context, R.drawable.ic_overnight_indicator, DynamicDrawableSpan.ALIGN_BASELINE);
    }

    public CharSequence formatOvernight(final CharSequence departureTimeText, final ZonedInstant departure, final ZonedInstant arrival) {
        final CalendarState state = states.get();
        final TimeZone timeZone = state.timeZone;
        final Calendar calendar = state.calendar;

        // setRawOffset takes milliseconds, so arrival.offset must be in milliseconds; the hour is
        // then read in the arrival's own local time.
        timeZone.setRawOffset(arrival.offset);
        calendar.setTimeZone(timeZone);
        calendar.setTimeInMillis(arrival.millis);

        // The suffix appears only when arrival falls on another calendar day than departure and
        // the arrival hour is after 3, so an arrival at 02:00 gets none.
        if (!departure.isSameDayAs(arrival) && calendar.get(Calendar.HOUR_OF_DAY) > 3) {
            // The no-break space keeps the time and the span on one line. The separator and the
            // suffix string are the text the image span covers.
            return new SpannedBuilder()
                .append(departureTimeText).append("\u00A0")
                .openSpan(overnightIndicator).append("; ").append(context.getString(R.string.ui_pnr_accessibility_overnightSuffix))
                .closeSpan().build();
        }

        return departureTimeText;
    }

}
