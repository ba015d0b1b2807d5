/*
 * Mutable row state built by SingleCallingPointModelFactory and read by
 * SingleCallingPointPresenter; @Parcel lets Parceler serialise its public fields.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point;

import org.parceler.Parcel;

@Parcel
public class SingleCallingPointModel {

    /**
     * Which train marker the row shows; NO_TRAIN turns both markers off.
     */
    @Parcel
    public enum TrainInfo {
        NO_TRAIN,
        TRAIN_ON_STATION,
        TRAIN_DEPARTED
    }

    public String time;
    public String stationName;
    public String timeDescription;
    public String platform;

    public int routeDrawable;

    public int realTimeInfoColor;
    public int timeAndStationColor;

    public boolean isNextCallingPoint;
    public TrainInfo trainInfo;
}
