/*
 * Answers whether a departure instant falls on today's date by delegating to the injected
 * ZonedClock, which decides what today means.
 */
package com.raldatra.android.feature.journey_tracker;

import com.raldatra.android.util.date.ZonedClock;
import com.raldatra.android.util.date.ZonedInstant;

public final class DepartureTimeChecker {

    private final ZonedClock dateTimeSource;

    public DepartureTimeChecker(ZonedClock dateTimeSource) {
        this.dateTimeSource = dateTimeSource;
    }

    boolean isDepartureToday(ZonedInstant departureTime) {
        return dateTimeSource.isToday(departureTime);
    }
}
