/*
 * Turns millisecond spans into text, either a compact day, hour and minute code or a localized
 * hours-and-minutes string from resources.
 */
package com.raldatra.android.text.format;

import android.content.Context;
import android.text.format.DateUtils;

import com.raldatra.android.R;

public final class DurationFormatter {

    /**
     * Seconds are truncated: 90061000 ms gives 1 day, 1 hour, 1 minute and prints "#1|01:01", with
     * hours and minutes padded to two digits.
     */
    public static String formatDayTime(long span) {
        int days = (int) (span / DateUtils.DAY_IN_MILLIS);
        int hours = (int) (span % DateUtils.DAY_IN_MILLIS  / DateUtils.HOUR_IN_MILLIS);
        int minutes = (int) (span % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS);

        StringBuilder s = new StringBuilder();
        s.append("#");
        s.append(days);
        s.append("|");
        s.append(hours < 10 ? "0" + hours : hours);
        s.append(":");
        s.append(minutes < 10 ? "0" + minutes : minutes);
        return s.toString();
    }

    public static String formatDuration(Context context, long span) {
        boolean negative = span < 0;
        if (negative) {
            span = Math.abs(span);
        }

        // Hours are not wrapped into days, so 5400000 ms gives hours 1 and minutes 30 for
        // duration_Hm; under one hour only minutes are passed to duration_m.
        int hours = (int) (span / DateUtils.HOUR_IN_MILLIS);
        int minutes = (int) (span % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS);

        String s;
        if (hours == 0) {
            s = context.getString(R.string.duration_m, minutes);
        } else {
            s = context.getString(R.string.duration_Hm, hours, minutes);
        }
        if (negative) {
            s = '-' + s;
        }
        return s;
    }
}
