/*
 * Reads search-style paths of the form /prefix/station[/station][/date][/date] into a SearchQuery,
 * resolving slugs through a StationLookup and dates through two per-thread UTC formats. parse
 * checks the segment count and prefix, then resolves the first station. It then decides from the
 * third segment whether that segment is a date or a second station, and reads up to two more
 * segments as the departure and then the return date. Subclasses only supply the prefix. The
 * Context, prefix and lookup are fixed at construction.
 */
package com.raldatra.android.util.uri;

import android.content.Context;
import android.net.Uri;

import com.raldatra.android.http.model.Station;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.date.DateComponents;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public abstract class SearchPathUriParser extends UriParser<SearchQuery> {

    /**
     * Each thread gets its own formatter because SimpleDateFormat is not thread safe; this full
     * form also carries a time, as in 2015-04-16-08:30, read as UTC.
     */
    private static final ThreadLocal<DateFormat> DATE_TIME_FORMAT = new ThreadLocal<DateFormat>() {

        @Override
        protected DateFormat initialValue() {
            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };

    private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {

        @Override
        protected DateFormat initialValue() {
            final DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
    };

    private final Context context;

    private final String prefix;

    public SearchPathUriParser(Context context, String prefix) {
        this(context, StationLookup.DEFAULT, prefix);
    }

    /**
     * Tries the date-and-time form first, then the plain date form, and returns null when neither
     * matches; parse relies on that null to tell dates from station slugs. The order matters:
     * DateFormat.parse ignores trailing text, so the plain date form would also accept
     * 2015-04-16-08:30 and drop its time.
     */
    private DateComponents parseDate(String segment) {
        final DateFormat dateTimeFormat = DATE_TIME_FORMAT.get();
        try {
            return DateComponents.fromMillis(dateTimeFormat.parse(segment).getTime());
        } catch (ParseException ignored) {
        }
        final DateFormat yearMonthDayFormat = DATE_FORMAT.get();
        try {
            final DateComponents components = DateComponents.fromMillis(yearMonthDayFormat.parse(segment).getTime());
            // only a date was given: set the time to 12:00.
            components.setTime(12, 0);
            return components;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @param uri a Uri whose first path segment is the prefix, followed by station slugs and dates.
     * @return a SearchQuery object or throw a UriParseException. This SearchQuery is guaranteed to contain at least a Destination Station.
     */
    @Override
    public SearchQuery parse(Uri uri) {
        final List<String> segments = uri.getPathSegments();
        if (segments == null) {
            throw new UriParseException("uri has no path segments");
        }
        final int segmentCount = segments.size();
        if (segmentCount < 2 || segmentCount > 5) {
            // in valid cases, at the very least we require the prefix and a destination.
            throw new UriParseException("There should be at least 2 and less than six path segments");
        }
        if (!prefix.equals(segments.get(0))) {
            throw new UriParseException("The Uri should start with /" + prefix);
        }
        final String slug = segments.get(1);
        final Station firstStation = stationLookup.findStation(context, slug);
        if (firstStation == null) {
            throw new UriParseException("No station is associated to the '" + slug + "' slug: ");
        }
        final SearchQuery query = new SearchQuery();
        // With only /prefix/slug, the single station becomes the destination, with no origin and
        // no dates.
        if (segmentCount == 2) {
            query.destination = firstStation;
            return query;
        }
        final String slugOrDate = segments.get(2);
        // If the third segment parses as a date, the path has a single station: that station is
        // the destination and the date is the departure.
        final DateComponents date = parseDate(slugOrDate);
        if (date != null) {
            query.departureDate = date;
            query.destination = firstStation;
        } else {
            final Station secondStation = stationLookup.findStation(context, slugOrDate);
            if (secondStation == null) {
                // a third segment that is not a date and not a station slug.
                query.destination = firstStation;
                return query;
            } else {
                query.origin = firstStation;
                query.destination = secondStation;
            }
        }
        // Segments at indexes 3 and 4 are read in order as dates. The first one that is not a date
        // ends parsing and returns what has been found so far. The first date found fills
        // departureDate, and the next one fills returnDate.
        if (segmentCount > 3) {
            for (int i = 3; i < segmentCount && i < 5; ++i) {
                final String potentialDate = segments.get(i);
                final DateComponents componentsDate = parseDate(potentialDate);
                if (componentsDate == null) {
                    return query;
                }
                if (query.departureDate == null) {
                    query.departureDate = componentsDate;
                } else if (query.returnDate == null) {
                    query.returnDate = componentsDate;
                }
            }
        }
        return query;
    }

    /**
     * Package-private constructor that takes an explicit StationLookup; the public constructor
     * passes StationLookup.DEFAULT here.
     */
    SearchPathUriParser(Context context, StationLookup stationLookup, String prefix) {
        this.context = ObjectUtils.checkNotNullObject(context);
        this.stationLookup = ObjectUtils.checkNotNullObject(stationLookup);
        this.prefix = ObjectUtils.checkNotNullObject(prefix);
    }

    private final StationLookup stationLookup;
}
