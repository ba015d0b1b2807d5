/*
 * Reads tickets links of the form /tickets/REFERENCE, with an optional direction segment, into a
 * TicketsResult. The reference is taken as given, and the direction name is looked up in a fixed
 * two-entry map. With no third segment, direction stays null.
 */
package com.raldatra.android.util.uri;

import android.net.Uri;

import com.raldatra.android.http.model.Direction;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parse tickets URI paths in the forms:
 * <ul>
 *     <li>/tickets/REFERENCE</li>
 *     <li>/tickets/REFERENCE/outward</li>
 *     <li>/tickets/REFERENCE/inward</li>
 * </ul>
 */
public final class TicketsUriParser extends UriParser<TicketsUriParser.TicketsResult> {

    public static final class TicketsResult {

        public String reference;

        public Direction direction;
    }

    /**
     * Maps lowercase path names to directions; lookup is exact, so a name such as Inward is
     * rejected as unknown.
     */
    private static final Map<String, Direction> DIRECTIONS_BY_NAME;

    static {
        final Map<String, Direction> directions = new HashMap<String, Direction>() {

            {
                put("inward", Direction.INWARD);
                put("outward", Direction.OUTWARD);
            }
        };
        DIRECTIONS_BY_NAME = Collections.unmodifiableMap(directions);
    }

    @Override
    public TicketsResult parse(Uri uri) {
        final List<String> segments = uri.getPathSegments();
        if (segments == null) {
            throw new UriParseException("uri has no path segments");
        }
        final int segmentCount = segments.size();
        if (segmentCount < 2 || segmentCount > 3) {
            // the prefix and a reference are required, the direction is optional.
            throw new UriParseException("There should be at least 2 and less than 3 path segments");
        }
        if (!UriConstants.TICKETS_SEGMENT.equals(segments.get(0))) {
            throw new UriParseException("The Uri should start with /" + UriConstants.TICKETS_SEGMENT);
        }
        final TicketsResult result = new TicketsResult();
        // The second segment is taken as the reference without any format check.
        result.reference = segments.get(1);
        if (segmentCount == 3) {
            final String directionName = segments.get(2);
            // A name that is not in the map, such as return in /tickets/ABC/return, fails here.
            if (!DIRECTIONS_BY_NAME.containsKey(directionName)) {
                throw new UriParseException("Direction is unknown");
            }
            result.direction = DIRECTIONS_BY_NAME.get(directionName);
            if (result.direction == null) {
                throw new UriParseException("Direction is missing");
            }
        }
        return result;
    }
}
