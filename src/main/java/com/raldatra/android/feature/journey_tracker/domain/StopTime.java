/*
 * Pairs a time and a note with an optional detail. hasStatus and isCancelled both return false
 * whenever detail is null, so callers need not check it first.
 */
package com.raldatra.android.feature.journey_tracker.domain;

import com.raldatra.android.util.date.ZonedInstant;

public class StopTime {
    public final TimeDetail detail;
    public final ZonedInstant time;
    public final String note;

    public StopTime(TimeDetail detail, ZonedInstant time, String note) {
        this.detail = detail;
        this.time = time;
        this.note = note;
    }

    public boolean hasStatus() {
        return detail != null && detail.status != null;
    }

    public boolean isCancelled() {
        return detail != null && detail.cancelled;
    }
}
