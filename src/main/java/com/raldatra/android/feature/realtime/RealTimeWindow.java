/*
 * Holds real-time data for services keyed by train number and scheduled departure, valid between
 * two instants, plus a shared EMPTY instance.
 */
package com.raldatra.android.feature.realtime;

import androidx.core.util.Pair;

import com.raldatra.android.util.date.ZonedInstant;

import java.util.Collections;
import java.util.Map;

public class RealTimeWindow {

    public final ZonedInstant from;

    public final ZonedInstant to;

    public final Map<Pair<String, ZonedInstant>, ServiceRealTime> journeyRealTimes;

    /**
     * equals is not overridden, so EMPTY checks compare identity. A new window with the same zero
     * bounds and no entries still counts as not empty.
     */
    public static final RealTimeWindow EMPTY = new RealTimeWindow(
            ZonedInstant.of(0, 0),
            ZonedInstant.of(0, 0),
            Collections.emptyMap()
    );

    public RealTimeWindow(ZonedInstant from,
                          ZonedInstant to,
                          Map<Pair<String, ZonedInstant>, ServiceRealTime> journeyRealTimes) {
        this.from = from;
        this.to = to;
        // A read-only view, not a copy.
        this.journeyRealTimes = Collections.unmodifiableMap(journeyRealTimes);
    }

    public boolean isNotEmpty() {
        return !EMPTY.equals(this);
    }
}
