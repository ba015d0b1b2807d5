/*
 * Parcelable state for one change row: label, its colour, optional duration text, cancelled flag.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_change;

import org.parceler.Parcel;

@Parcel
public class SegmentChangeAtModel {

    public String duration;
    public String changeAtLabel;
    public boolean isCancelled;

    public int changeAtLabelColor;
}
