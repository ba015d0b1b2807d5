/*
 * Parcelable state for one collapsed segment row. It holds the service number and provider icon,
 * origin and destination stations, platforms and scheduled times, and departure and arrival status
 * texts with their colours. It also holds station and connector drawables, a segment info line,
 * and cancelled and train-icon flags.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_collapsed;

import org.parceler.Parcel;

@Parcel
public class CollapsedSegmentModel {

    public String serviceNumber;
    public String arrivalStatus;
    public boolean isCancelled;
    public int serviceProviderIcon;
    public String departureStatus;
    public int destinationStationDrawable;
    public boolean showTrainIcon;
    public String destinationScheduledTime;
    public String segmentInfo;
    public int originStationDrawable;
    public String originStation;
    public int departureStatusColor;
    public int stationsConnectionDrawable;
    public int arrivalStatusColor;
    public String destinationPlatform;
    public String departureScheduledTime;
    public String destinationStation;
    public String departurePlatform;

}
