/*
 * Turns a segment's departure and arrival instants into its summary text. Both methods take
 * arrival minus departure, format it with the date formatter, then wrap it in a localised string:
 * formatStopsLabel with a count of intermediate stops, formatDurationLabel with an unknown-stops
 * wording or nothing.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_collapsed;

import com.raldatra.android.R;
import com.raldatra.android.util.date.DateFormatter;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.string_resource.StringResolver;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SegmentDurationFormatter {

    private final StringResolver stringResources;
    private final DateFormatter dateFormatter;

    public SegmentDurationFormatter(final StringResolver stringResources,
                                    final DateFormatter dateFormatter) {
        this.stringResources = stringResources;
        this.dateFormatter = dateFormatter;
    }

    public String formatStopsLabel(final ZonedInstant departure, final ZonedInstant arrival, final int stops) {
        final long durationMillis = arrival.minus(departure);
        final String duration = dateFormatter.formatTime(durationMillis);

        // a single stop means a direct ride without intermediate stops
        if (stops == 1) {
            return stringResources.formatString(R.string.ui_journeyTracker_segment_noStops, Collections.singletonMap("duration", duration));
        }
        // Intermediate stops are stops - 1, in line with the single-stop case above. For stops = 4
        // the plural form for 3 is chosen and 3 is inserted; that phrase is then combined with the
        // duration.
        final String numberOfStops = stringResources.formatQuantityString(R.plurals.ui_journeyTracker_segment_numberOfStops, stops - 1,
                Collections.singletonMap("numberOfStops", stops - 1));
        final Map<String, Object> arguments = new HashMap<>();
        arguments.put("duration", duration);
        arguments.put("numberOfStops", numberOfStops);
        return stringResources.formatString(R.string.ui_journeyTracker_segment_durationAndNumberOfStops, arguments);
    }

    public String formatDurationLabel(final ZonedInstant departure, final ZonedInstant arrival, final boolean hasHiddenStops) {
        final long durationMillis = arrival.minus(departure);
        final String duration = dateFormatter.formatTime(durationMillis);

        // With hidden stops the duration goes into the unknown-number-of-stops string; otherwise
        // the bare formatted duration is returned without any stop wording.
        return hasHiddenStops
                ? stringResources.formatString(R.string.ui_journeyTracker_segment_unknownNumberStops, Collections.singletonMap("duration", duration))
                : duration;
    }
}
