/*
 * Immutable value holder for one station's real-time state: flag, scheduled and real times,
 * station code, name and time zone, platform, an optional message and the disrupted stations.
 */
package com.raldatra.android.feature.realtime;

import androidx.annotation.Nullable;

import com.raldatra.android.feature.realtime.api.Station;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.List;

public class RealTimeDetails {

    public final RealTimeFlag flag;

    public final ZonedInstant scheduledTime;

    public final ZonedInstant realTime;

    public final String stationCode;

    public final String platform;

    /**
     * May be null, as the constructor annotation allows.
     */
    public final String disruptionMessage;

    /**
     * Stored as passed, with no copy, so later changes to the caller's list show through here.
     */
    public final List<Station> disruptions;

    public final String stationName;

    public final String timeZone;

    public RealTimeDetails(RealTimeFlag flag,
                           ZonedInstant scheduledTime,
                           ZonedInstant realTime,
                           String stationCode,
                           String platform,
                           @Nullable String disruptionMessage,
                           List<Station> disruptions,
                           String stationName,
                           String timeZone) {
        this.flag = flag;
        this.scheduledTime = scheduledTime;
        this.realTime = realTime;
        this.stationCode = stationCode;
        this.platform = platform;
        this.disruptionMessage = disruptionMessage;
        this.disruptions = disruptions;
        this.stationName = stationName;
        this.timeZone = timeZone;
    }

}
