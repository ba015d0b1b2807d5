package com.raldatra.android.feature.journey_tracker.domain;

public class TimeDetail {
    public final TimeStatus status;
    /**
     * Marks a time that is estimated. StopTime.isEstimated treats a missing detail as not
     * estimated.
     */
    public final boolean estimated;
    public final String label;

    public TimeDetail(TimeStatus status, boolean estimated, String label) {
        this.status = status;
        this.estimated = estimated;
        this.label = label;
    }
}
