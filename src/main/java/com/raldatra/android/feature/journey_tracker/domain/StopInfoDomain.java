/*
 * Holds a stop's station code, name and scheduled time, all final; the constructor takes the time
 * last.
 */
package com.raldatra.android.feature.journey_tracker.domain;

import com.raldatra.android.util.date.ZonedInstant;

import org.parceler.Parcel;

@Parcel
public class StopInfoDomain {
    public final ZonedInstant scheduledTime;
    public final String stationCode;
    public final String stationName;

    public StopInfoDomain(String stationCode, String stationName, ZonedInstant scheduledTime) {
        this.scheduledTime = scheduledTime;
        this.stationCode = stationCode;
        this.stationName = stationName;
    }
}
