/*
 * Gson-bound shape of the realtime calling-pattern response. It holds a flag for real-time
 * availability and a service block with the operator, origin and destination names, and the
 * calling points.
 */
package com.raldatra.android.feature.journey_tracker.api;

import com.raldatra.android.feature.common.api.dto.CallingPoint;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RealtimeJourneyResponse {

    public static class ServiceInfo {

        @SerializedName("serviceDestinations")
        public List<String> destinations;

        @SerializedName("serviceOperator")
        public String operator;

        @SerializedName("serviceOrigins")
        public List<String> origins;

        /**
         * JourneyResponseMapper treats a null or empty list here as a service with no stops.
         */
        @SerializedName("stops")
        public List<CallingPoint> stops;
    }

    @SerializedName("isRealTimeDataAvailable")
    public boolean realTimeDataAvailable;

    @SerializedName("service")
    public ServiceInfo service;

}
