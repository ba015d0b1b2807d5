/*
 * Immutable description of a station at one point of a trip: its code, name, country code, time
 * zone name and scheduled time.
 */
package com.raldatra.android.feature.realtime;

import com.raldatra.android.util.date.ZonedInstant;

public class StationInfo {

    public final String code;

    public final String name;

    public final String countryCode;

    /**
     * Kept as plain text, separate from the offset inside scheduledTime.
     */
    public final String timeZone;

    public final ZonedInstant scheduledTime;

    public StationInfo(String code,
                       String name,
                       String countryCode,
                       String timeZone,
                       ZonedInstant scheduledTime) {
        this.code = code;
        this.name = name;
        this.countryCode = countryCode;
        this.timeZone = timeZone;
        this.scheduledTime = scheduledTime;
    }

}
