/*
 * Defines a window from departure to arrival, each moved by its real-time delay, both as a SQL
 * expression over the segment columns and in Java for a loaded segment.
 */
package com.raldatra.android.companion;

import com.raldatra.android.http.model.SegmentRealTime;
import com.raldatra.android.http.model.TrainSegment;

/**
 * Matches a segment between its departure and its arrival,
 * taking the real-time delays into account.
 */
public class DefaultCompanionRule implements CompanionRule {

    /**
     * A delay counts only when the disruption type equals the DELAY API value, and a null delay
     * counts as 0.
     */
    @Override
    public String getDepartureSql() {
        return "segment_departure_date + (CASE segment_real_time_disruption_type WHEN '"
                + SegmentRealTime.DisruptionType.toApiValue(SegmentRealTime.DisruptionType.DELAY)
                + "' THEN IFNULL(segment_real_time_departure_delay, 0) ELSE 0 END)";
    }

    @Override
    public long getStartTime(TrainSegment segment) {
        final long start = segment.departureDate.millis;
        return segment.isDepartureDelayed() ? start + segment.disruption.departureDelay.longValue() : start;
    }

    @Override
    public long getEndTime(TrainSegment segment) {
        final long end = segment.arrivalDate.millis;
        return segment.isArrivalDelayed() ? end + segment.disruption.arrivalDelay.longValue() : end;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public String getArrivalSql() {
        return "segment_arrival_date + (CASE segment_real_time_disruption_type WHEN '"
                + SegmentRealTime.DisruptionType.toApiValue(SegmentRealTime.DisruptionType.DELAY)
                + "' THEN IFNULL(segment_real_time_arrival_delay, 0) ELSE 0 END)";
    }

    @Override
    public CompanionNotification createPresenter() {
        return new TrainCompanionContent();
    }
}
