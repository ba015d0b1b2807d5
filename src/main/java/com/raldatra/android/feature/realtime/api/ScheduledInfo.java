/*
 * Gson model wrapping a service's timetabled time, read from the scheduledTime key.
 */
package com.raldatra.android.feature.realtime.api;

import com.raldatra.android.util.date.ZonedInstant;

public class ScheduledInfo {
    @com.google.gson.annotations.SerializedName("scheduledTime")
    public ZonedInstant scheduledTime;
}
