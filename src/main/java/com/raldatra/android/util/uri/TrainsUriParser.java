/*
 * Reads /trains/ORIGIN/DESTINATION links into a SearchQuery, resolving both segments through
 * StationLookup.DEFAULT, first by slug and then by name.
 */
package com.raldatra.android.util.uri;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * Parse trains URI paths in the forms:
 * <ul>
 *     <li>/trains/fr-laval/de-brest</li>
 * </ul>
 */
public final class TrainsUriParser extends UriParser<SearchQuery> {

    /**
     * Needed by the station lookups to reach the suggestions content provider.
     */
    private final Context context;

    public TrainsUriParser(Context context) {
        this.context = context;
    }

    @Override
    public SearchQuery parse(Uri uri) {
        final List<String> segments = uri.getPathSegments();
        if (segments == null) {
            throw new UriParseException("uri has no path segments");
        }
        final int segmentCount = segments.size();
        if (segmentCount != 3) {
            // trains URI contains an origin and a destination.
            throw new UriParseException("There should be 3 segments");
        }
        if (!UriConstants.TRAINS_SEGMENT.equals(segments.get(0))) {
            throw new UriParseException("The Uri should start with /" + UriConstants.TRAINS_SEGMENT);
        }
        final SearchQuery query = new SearchQuery();
        // A lookup that finds nothing leaves origin or destination null instead of throwing,
        // unlike SearchPathUriParser, so callers must check both fields.
        query.origin = StationLookup.DEFAULT.findStation(context, segments.get(1));
        query.destination = StationLookup.DEFAULT.findStation(context, segments.get(2));
        return query;
    }
}
