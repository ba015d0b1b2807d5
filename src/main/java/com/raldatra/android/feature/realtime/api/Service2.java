/*
 * Gson model for one service entry in a ServiceList. It combines the service's identity, operator,
 * origin and destination stations, timetabled time and a nested live status, which ServiceMapper
 * turns into RealTimeDetails.
 */
package com.raldatra.android.feature.realtime.api;

import java.util.List;

public class Service2 {

    @com.google.gson.annotations.SerializedName("serviceName")
    public String serviceName;

    @com.google.gson.annotations.SerializedName("serviceIdentifier")
    public String serviceIdentifier;

    @com.google.gson.annotations.SerializedName("serviceOperator")
    public String serviceOperator;

    @com.google.gson.annotations.SerializedName("originList")
    public List<Station> origins;

    @com.google.gson.annotations.SerializedName("destinationList")
    public List<Station> destinations;

    @com.google.gson.annotations.SerializedName("scheduledInfo")
    public ScheduledInfo scheduledInfo;

    /**
     * Read from realTimeUpdatesInfo; when it is null, ServiceMapper builds no details for this
     * service.
     */
    @com.google.gson.annotations.SerializedName("realTimeUpdatesInfo")
    public ServiceStatus realTimeUpdates;

    @com.google.gson.annotations.SerializedName("callingPatternUrl")
    public String callingPatternUrl;

}
