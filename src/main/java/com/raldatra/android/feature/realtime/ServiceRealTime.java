/*
 * Immutable per-service real-time record: train number, operator, platform, message and the stop
 * events that RealTimeResolver scans by station code.
 */
package com.raldatra.android.feature.realtime;

import com.raldatra.android.feature.journey_tracker.domain.StopEvent;

import java.util.List;

public class ServiceRealTime {

    public final String trainNumber;

    public final String operator;

    public final String platform;

    public final String message;

    /**
     * May be null or empty; the resolver then treats every stop as on time.
     */
    public final List<StopEvent> stopDisruptions;

    public ServiceRealTime(String trainNumber,
                           String operator,
                           String platform,
                           String message,
                           List<StopEvent> stopDisruptions) {
        this.trainNumber = trainNumber;
        this.operator = operator;
        this.platform = platform;
        this.message = message;
        this.stopDisruptions = stopDisruptions;
    }
}
