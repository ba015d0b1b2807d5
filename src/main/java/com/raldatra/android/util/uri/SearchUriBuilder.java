/*
 * Builds a search link on the locale's host: /search, then the origin slug if present, then the
 * destination slug, then the departure and return times as yyyy-MM-dd-HH:mm. The setters store
 * values and return the builder for chaining, and build reads them all, so it can be called again
 * after further changes.
 */
package com.raldatra.android.util.uri;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.raldatra.android.http.model.Station;
import com.raldatra.android.util.date.ZonedInstant;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public final class SearchUriBuilder {

    /**
     * Per-thread formatter whose time zone is replaced before each use in build, so each time is
     * written in the local time of that instant's own offset.
     */
    private static final ThreadLocal<SimpleDateFormat> DATE_TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.ROOT);
            return format;
        }
    };

    private final Context context;

    private Station origin;

    private Station destination;

    private ZonedInstant departureDate;

    private ZonedInstant returnDate;

    /*------------------------------------------------------------------------------------------
     * Constructor, Builder methods
     *------------------------------------------------------------------------------------------*/

    public SearchUriBuilder(Context context) {
        this.context = context;
    }

    /**
     * Set the Destination {@link Station} on the builder.
     *
     * @param destination a destination
     * @return self
     */
    public SearchUriBuilder setDestination(Station destination) {
        this.destination = destination;
        return this;
    }

    public Uri build() {
        // Without a destination slug no link can be made, so build returns null instead of a
        // partial URI.
        if (destination == null || TextUtils.isEmpty(destination.slug)) {
            return null;
        }
        final Uri.Builder builder = UriConstants.getHostUri(context).buildUpon()
                .appendEncodedPath(UriConstants.SEARCH_SEGMENT);

        // A missing or empty origin is skipped, giving /search/destination, which the search
        // parser reads as a destination-only query.
        if (origin != null && !TextUtils.isEmpty(origin.slug)) {
            builder.appendEncodedPath(origin.slug);
        }
        builder.appendEncodedPath(destination.slug);

        final SimpleDateFormat dateTimeFormat = DATE_TIME_FORMAT.get();
        // A return time is written only after a departure time; a return without a departure is
        // dropped, so the first date in the path is always the departure.
        if (departureDate != null) {
            dateTimeFormat.setTimeZone(toTimeZone(departureDate));
            builder.appendEncodedPath(dateTimeFormat.format(new Date(departureDate.millis)));

            if (returnDate != null) {
                dateTimeFormat.setTimeZone(toTimeZone(returnDate));
                builder.appendEncodedPath(dateTimeFormat.format(new Date(returnDate.millis)));
            }
        }

        return builder.build();
    }

    /*------------------------------------------------------------------------------------------
     * Utilities
     *------------------------------------------------------------------------------------------*/

    private static TimeZone toTimeZone(ZonedInstant instant) {
        // Makes a fixed-offset zone from the instant's offset, which SimpleTimeZone takes in
        // milliseconds; for example, an offset of 3600000 writes times one hour ahead of UTC.
        return new SimpleTimeZone(instant.offset, String.valueOf(instant.offset));
    }

    public SearchUriBuilder setDepartureDate(ZonedInstant departureDate) {
        this.departureDate = departureDate;
        return this;
    }

    public SearchUriBuilder setOrigin(Station origin) {
        this.origin = origin;
        return this;
    }

    public SearchUriBuilder setReturnDate(ZonedInstant returnDate) {
        this.returnDate = returnDate;
        return this;
    }
}
