/*
 * Defines the boarding window for a train segment as a CompanionRule, both in SQL over segment
 * columns and in Java on a TrainSegment. It opens 20 minutes plus the boarding period before the
 * scheduled departure. It closes at the departure plus any departure delay. For a 10:00 departure
 * with a 10-minute boarding period and a 5-minute delay, the window runs from 9:30 to 10:05.
 */
package com.raldatra.android.companion;

import com.raldatra.android.http.model.SegmentRealTime;
import com.raldatra.android.http.model.TrainSegment;

import java.util.concurrent.TimeUnit;

/**
 * A rule to compute the boarding time for a train segment.
 */
public class DepartureNotificationRule implements CompanionRule {

    /**
     * Public lead time before departure, in milliseconds: 1200000.
     */
    public static final long OFFSET_MILLIS = TimeUnit.MINUTES.toMillis(20);

    @Override
    public String getDepartureSql() {
        final StringBuilder b = new StringBuilder();
        // Mirrors getStartTime: IFNULL makes a null boarding period count as 0, like the null
        // check there.
        b.append("segment_departure_date")
                .append(" - ")
                .append(Long.toString(OFFSET_MILLIS))
                .append(" - IFNULL(")
                .append("segment_boarding_period")
                .append(", 0)");
        return b.toString();
    }

    @Override
    public long getStartTime(TrainSegment segment) {
        // The opening time ignores delays, so a delayed train keeps its original start; the
        // boarding period is subtracted as milliseconds.
        long time = segment.departureDate.millis - OFFSET_MILLIS;
        if (segment.boardingPeriod != null) {
            time -= segment.boardingPeriod;
        }

        return time;
    }

    @Override
    public long getEndTime(TrainSegment segment) {
        long time = segment.departureDate.millis;
        if (segment.isDepartureDelayed()) {
            time += segment.disruption.departureDelay;
        }

        return time;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public CompanionNotification createPresenter() {
        return new TrainCompanionNotification();
    }

    @Override
    public String getArrivalSql() {
        final StringBuilder b = new StringBuilder();
        // Closing expression: the departure delay is added only when the disruption type column
        // equals the API value of DELAY, and a null delay counts as 0.
        b.append("segment_departure_date")
                .append(" + (CASE ").append("segment_real_time_disruption_type")
                .append(" WHEN '").append(SegmentRealTime.DisruptionType.toApiValue(SegmentRealTime.DisruptionType.DELAY))
                .append("' THEN IFNULL(").append("segment_real_time_departure_delay").append(", 0)")
                .append(" ELSE 0 END)");

        return b.toString();
    }
}
