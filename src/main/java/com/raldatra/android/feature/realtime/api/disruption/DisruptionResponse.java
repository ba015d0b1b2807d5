/*
 * Gson model for the disruption lookup reply: a request id, the time period covered and a
 * per-service list of disruptions with their calling points.
 */
package com.raldatra.android.feature.realtime.api.disruption;

import com.raldatra.android.feature.common.api.dto.CallingPoint;
import com.raldatra.android.util.date.ZonedInstant;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Model class for disruptions response
 */
public class DisruptionResponse {

    @SerializedName("requestId")
    public String requestId;

    @SerializedName("period")
    public Period period;

    @SerializedName("services")
    public List<ServiceDisruption> services;

    /**
     * Bounds of the returned window; DisruptionMapper copies both into RealTimeWindow and requires
     * this object to be present.
     */
    public static class Period {

        @SerializedName("startTime")
        public ZonedInstant startTime;

        @SerializedName("endTime")
        public ZonedInstant endTime;

    }

    /**
     * One service's disruption. serviceUid is matched against leg names, and the rest goes into
     * ServiceRealTime, with stops converted by RealTimeMapper.
     */
    public static class ServiceDisruption {

        @SerializedName("serviceUid")
        public String serviceUid;

        @SerializedName("serviceOperator")
        public String serviceOperator;

        @SerializedName("serviceStatus")
        public String serviceStatus;

        @SerializedName("serviceMessage")
        public String serviceMessage;

        @SerializedName("stops")
        public List<CallingPoint> stops;

    }
}
