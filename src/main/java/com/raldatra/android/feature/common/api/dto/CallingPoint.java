/*
 * Gson-bound shape of one stop in a calling-pattern response, each field filled from the JSON key
 * named in its SerializedName annotation. A point has a location and optional arrival and
 * departure events. Each event holds a scheduled part and a real-time part with cancellation, live
 * time and platform, and delay reason. RealTimeMapper walks this tree and null-checks each nested
 * object.
 */
package com.raldatra.android.feature.common.api.dto;

import com.raldatra.android.util.date.ZonedInstant;
import com.google.gson.annotations.SerializedName;

public class CallingPoint {

    @SerializedName("location")
    public Location2 location;
    @SerializedName("arrival")
    public StopEvent arrival;
    @SerializedName("departure")
    public StopEvent departure;

    @SerializedName("callingType")
    public String callingType;

    public static class Location2 {

        @SerializedName("location")
        public String location;

        @SerializedName("code")
        public String code;
    }

    public static class StopEvent {

        @SerializedName("scheduled")
        public ScheduledTime scheduled;

        @SerializedName("realTime")
        public RealTimeInfo realTime;

        public static class ScheduledTime {

            @SerializedName("scheduledTime")
            public ZonedInstant scheduledTime;

            @SerializedName("scheduledPlatform")
            public String scheduledPlatform;
        }

        public static class RealTimeInfo {

            @SerializedName("cancelled")
            public Cancellation cancelled;

            @SerializedName("realTimeServiceInfo")
            public ServiceInfo serviceInfo;

            @SerializedName("delayReason")
            public DelayReason delayReason;

            public static class DelayReason {

                @SerializedName("reasonText")
                public String reasonText;
            }

            public static class Cancellation {

                /**
                 * Left false when the key is absent, which RealTimeMapper reads as not cancelled.
                 */
                @SerializedName("isCancelled")
                public boolean isCancelled;

                @SerializedName("reasonText")
                public String reasonText;
            }

            public static class ServiceInfo {

                @SerializedName("realTime")
                public ZonedInstant realTime;

                @SerializedName("realTimePlatform")
                public String realTimePlatform;

                /**
                 * Looked up in RealTimeMapper's status map; values it does not hold become
                 * DelayStatus.None.
                 */
                @SerializedName("realTimeFlag")
                public String realTimeFlag;

                @SerializedName("hasArrived")
                public boolean hasArrived;

                @SerializedName("hasDeparted")
                public boolean hasDeparted;
            }
        }
    }
}
