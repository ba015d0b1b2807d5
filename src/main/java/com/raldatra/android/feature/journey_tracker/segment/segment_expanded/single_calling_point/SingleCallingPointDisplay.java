/*
 * Setters a calling-point row exposes so SingleCallingPointPresenter can push each field of a
 * SingleCallingPointModel onto the screen.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point;

public interface SingleCallingPointDisplay {

    void setPlatform(String platform);

    void setPlatformVisible(boolean isVisible);

    void setUserConnectedVisible(boolean isVisible);

    void setRouteDrawable(int routeDrawable);

    /**
     * Takes the already formatted real-time text; the presenter calls showTimeDescription just
     * before it.
     */
    void setTimeDescription(String date);

    void showTimeDescription();

    void hideTimeDescription();

    void setStationName(String stationName);

    void setTrainOnStation(boolean isVisible);

    void setTrainDeparted(boolean isVisible);

    void setTime(String time);

    void setRealTimeInfoColor(int color);

    void setTimeAndStationColor(int color);

    /**
     * Receives the presenter that drives this display; SingleCallingPointPresenter.attach passes
     * itself here.
     */
    void setPresenter(SingleCallingPointView presenter);
}
