/*
 * Immutable value for a reported stop time: the time, a display label, a delay category and a
 * platform, none of which the constructor checks for null.
 */
package com.raldatra.android.feature.journey_tracker.domain;

import com.raldatra.android.util.date.ZonedInstant;

public class TimeStatus {

    public enum DelayStatus {
        None,
        Early,
        Estimate,
        Actual,
        Delayed,
    }

    public final ZonedInstant time;
    public final String label;
    public final DelayStatus delayStatus;
    public final String platform;

    public TimeStatus(ZonedInstant time, String label, DelayStatus delayStatus, String platform) {
        this.time = time;
        this.label = label;
        this.delayStatus = delayStatus;
        this.platform = platform;
    }

}
