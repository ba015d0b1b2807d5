package com.raldatra.android.feature.journey_tracker.domain;

public class TimeDetail {
    public final TimeStatus status;
    /**
     * Marks a cancelled stop time. StopTime.isCancelled treats a missing detail as not
     * cancelled.
     */
    public final boolean cancelled;
    public final String label;

    public TimeDetail(TimeStatus status, boolean cancelled, String label) {
        this.status = status;
        this.cancelled = cancelled;
        this.label = label;
    }
}
