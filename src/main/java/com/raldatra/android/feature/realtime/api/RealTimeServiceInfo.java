/*
 * Gson model for a service's live departure data: whether it has left, the live time, a status
 * flag and the platform. ServiceMapper copies the last three into RealTimeDetails.
 */
package com.raldatra.android.feature.realtime.api;

import com.raldatra.android.feature.realtime.RealTimeFlag;
import com.raldatra.android.util.date.ZonedInstant;

public class RealTimeServiceInfo {
    @com.google.gson.annotations.SerializedName("hasDeparted")
    public boolean hasDeparted;

    @com.google.gson.annotations.SerializedName("realTime")
    public ZonedInstant realTime;

    @com.google.gson.annotations.SerializedName("realTimeFlag")
    public RealTimeFlag realTimeFlag;

    @com.google.gson.annotations.SerializedName("realTimePlatform")
    public String realTimePlatform;
}
