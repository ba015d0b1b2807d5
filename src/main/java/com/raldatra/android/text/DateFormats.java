/*
 * Factories that each return a fresh SimpleDateFormat for the API's date-time strings. All of them
 * use Locale.ROOT, so digits and separators do not follow the device language.
 */
package com.raldatra.android.text;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The ISO 8601 date-time formats the API reads and writes. SimpleDateFormat is not thread safe:
 * each call gives a new instance.
 */
public final class DateFormats {

    private DateFormats() {
    }

    /** UTC time with a literal Z: {@code 2017-06-20T08:30:00Z}. */
    public static SimpleDateFormat newZuluFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        // Without the UTC zone, the literal Z would be written next to a device-local time.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Time with its UTC offset: {@code 2017-06-20T10:30:00+02:00}. */
    public static SimpleDateFormat newOffsetFormat() {
        // XXX reads and writes offsets such as +02:00, and Z for a zero offset. The zone is the
        // default one, so formatting shows local time with its offset.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
    }

    /** The offset form written for display and back to the API, in the formatter's zone. */
    public static SimpleDateFormat newDisplayFormat() {
        return newOffsetFormat();
    }
}
