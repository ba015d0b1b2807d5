package com.raldatra.android.feature.journey_tracker.segment.segment_expanded;

import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel;

import java.util.List;

import org.parceler.Parcel;

/**
 * This class contains all the info needed to build a leg details view
 */

@Parcel
public class ExpandedSegmentModel {

    // Segment summary
    public String duration;
    /**
     * The train identifier is copied verbatim by the factory from its caller and shown as the
     * carrier number.
     */
    public String trainIdentifier;

    // User calling points
    public List<SingleCallingPointModel> userCallingPoints;

    // Carrier icon
    public int carrierResourceDrawable;

    // Earlier calling points
    public boolean earlierCallingPointsExpanded;
    /**
     * Null is written as a count of -1 when parcelled; the factory always sets a list, empty when
     * there are none.
     */
    public List<SingleCallingPointModel> earlierCallingPoints;
}
