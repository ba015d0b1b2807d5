/*
 * Gson model for a service's live status block, grouping live timing, cancellation and delay
 * reason; only the first two feed ServiceMapper.
 */
package com.raldatra.android.feature.realtime.api;

public class ServiceStatus {
    @com.google.gson.annotations.SerializedName("realTimeServiceInfo")
    public RealTimeServiceInfo realTimeServiceInfo;

    @com.google.gson.annotations.SerializedName("cancelled")
    public Cancellation cancellation;

    @com.google.gson.annotations.SerializedName("delayReason")
    public DelayReason delayReason;
}
