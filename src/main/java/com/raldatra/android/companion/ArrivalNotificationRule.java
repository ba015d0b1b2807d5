/*
 * Defines the disembarkation time window for a train segment as a CompanionRule. The window is
 * written twice: as SQL expressions over segment columns, and as Java computations on a loaded
 * TrainSegment. It opens at the scheduled arrival plus any arrival delay and closes 15 minutes
 * after that. An arrival at 10:00 delayed 5 minutes gives a window from 10:05 to 10:20.
 * getDepartureSql pairs with getStartTime, and getArrivalSql pairs with getEndTime.
 */
package com.raldatra.android.companion;

import com.raldatra.android.http.model.SegmentRealTime;
import com.raldatra.android.http.model.TrainSegment;

import java.util.concurrent.TimeUnit;

/**
 * A rule to compute the disembarkation time for a train segment.
 */
public class ArrivalNotificationRule implements CompanionRule {

    /**
     * Length of the window after the delayed arrival, in milliseconds: 900000.
     */
    private static final long OFFSET_MILLIS = TimeUnit.MINUTES.toMillis(15);

    @Override
    public String getDepartureSql() {
        // SQL form of the start time. The delay column is added only when the disruption type
        // column equals the API value of DELAY, and a null delay counts as 0.
        final StringBuilder b = new StringBuilder();
        b.append("segment_arrival_date")
                .append(" + (CASE ").append("segment_real_time_disruption_type")
                .append(" WHEN '").append(SegmentRealTime.DisruptionType.toApiValue(SegmentRealTime.DisruptionType.DELAY))
                .append("' THEN IFNULL(").append("segment_real_time_arrival_delay").append(", 0)")
                .append(" ELSE 0 END)");

        return b.toString();
    }

    @Override
    public long getStartTime(TrainSegment segment) {
        long time = segment.arrivalDate.millis;
        if (segment.isArrivalDelayed()) {
            time += segment.disruption.arrivalDelay;
        }

        return time;
    }

    @Override
    public long getEndTime(TrainSegment segment) {
        // Same base as getStartTime plus the offset, so the window stays 15 minutes long whatever
        // the delay.
        long time = segment.arrivalDate.millis + OFFSET_MILLIS;
        if (segment.isArrivalDelayed()) {
            time += segment.disruption.arrivalDelay;
        }

        return time;
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public CompanionNotification createPresenter() {
        return new DisembarkationNotification();
    }

    @Override
    public String getArrivalSql() {
        // Start-time expression with OFFSET_MILLIS appended as a numeric literal, matching
        // getEndTime.
        final StringBuilder b = new StringBuilder();
        b.append("segment_arrival_date")
                .append(" + (CASE ").append("segment_real_time_disruption_type")
                .append(" WHEN '").append(SegmentRealTime.DisruptionType.toApiValue(SegmentRealTime.DisruptionType.DELAY))
                .append("' THEN IFNULL(").append("segment_real_time_arrival_delay").append(", 0)")
                .append(" ELSE 0 END) + ")
                .append(Long.toString(OFFSET_MILLIS));

        return b.toString();
    }
}
