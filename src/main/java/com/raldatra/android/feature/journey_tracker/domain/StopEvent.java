/*
 * Describes one stop of a live service, with optional arrival and departure times and skip and
 * cancel flags. The constructor takes cancelled before skipped, the reverse of the field order.
 */
package com.raldatra.android.feature.journey_tracker.domain;

public class StopEvent {
    public final StopTime arrival;
    public final StopTime departure;
    public final String stationCode;
    public final String stationName;
    public final boolean skipped;
    public final boolean cancelled;

    public StopEvent(String stationCode, String stationName, StopTime arrival, StopTime departure, boolean cancelled, boolean skipped) {
        this.stationCode = stationCode;
        this.stationName = stationName;
        this.arrival = arrival;
        this.departure = departure;
        this.cancelled = cancelled;
        this.skipped = skipped;
    }
}
