/*
 * Display operations of a collapsed segment row. Text setters cover stations, scheduled times,
 * platforms, departure and arrival statuses, segment info and service number. Int setters cover
 * status colours, the provider icon and the station and connection drawables. Visibility toggles
 * cover service, cancelled marker, both statuses and the train icon, and setCancelled is kept
 * apart from setCancelledVisible.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_collapsed;

public interface CollapsedSegmentView {

    void setArrivalStatus(String status);

    void setCancelled(boolean cancelled);

    void setDepartureScheduledTime(String time);

    void setDeparturePlatform(String platform);

    void setDepartureStatus(String status);

    void setDestinationPlatform(String platform);

    void setDestinationScheduledTime(String time);

    void setServiceVisible(boolean visible);

    void setDestinationStation(String station);

    void setOriginStation(String station);

    void setCancelledVisible(boolean visible);

    void setArrivalStatusColor(int color);

    void setDepartureStatusVisible(boolean visible);

    void setDepartureStatusColor(int color);

    void setArrivalStatusVisible(boolean visible);

    void setServiceProviderIcon(int serviceProviderIcon);

    void setStationsConnectionDrawable(int connectionDrawable);

    void setTrainIconVisible(boolean visible);

    void setDestinationStationDrawable(int stationDrawable);

    void setOriginStationDrawable(int stationDrawable);

    void setSegmentInfo(String segmentInfo);

    void setServiceNumber(String serviceNumber);
}
