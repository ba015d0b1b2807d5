/*
 * Immutable result of a real-time lookup for one station: a flag, an optional real time, and an
 * optional message and platform, with query helpers over the flag.
 */
package com.raldatra.android.feature.realtime;

import androidx.annotation.Nullable;

import com.raldatra.android.util.date.ZonedInstant;

public class RealTimeInfo {

    public final RealTimeFlag flag;

    public final ZonedInstant realTime;

    public final String platform;

    public final String disruptionMessage;

    public final String stationCode;

    public RealTimeInfo(String stationCode,
                        ZonedInstant realTime,
                        RealTimeFlag flag,
                        @Nullable String disruptionMessage,
                        @Nullable String platform) {
        this.stationCode = stationCode;
        this.realTime = realTime;
        this.flag = flag;
        this.disruptionMessage = disruptionMessage;
        this.platform = platform;
    }

    public boolean isCancelled() {
        return flag == RealTimeFlag.CANCELLED;
    }

    /**
     * DELAYED only counts when a real time is present, so a DELAYED flag with a null realTime
     * makes this false. isOnTime and isCancelled check the flag alone.
     */
    public boolean isDelayed() {
        return flag == RealTimeFlag.DELAYED && realTime != null;
    }

    public boolean isOnTime() {
        return flag == RealTimeFlag.ON_TIME;
    }

    @Override
    public String toString() {
        // The station code, message and platform are wrapped in quotes, so null values print as
        // 'null'.
        return "RealTimeDomain{"
                + "stationCode='" + stationCode + '\''
                + ", realtime=" + realTime
                + ", disruptionType=" + flag
                + ", disruptionMessage='" + disruptionMessage + '\''
                + ", platform='" + platform + '\''
                + '}';
    }
}
