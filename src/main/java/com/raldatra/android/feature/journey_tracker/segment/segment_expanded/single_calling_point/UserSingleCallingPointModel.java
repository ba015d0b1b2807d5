/*
 * Model for first or user-travel-end rows, adding an alternate route drawable.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point;

public class UserSingleCallingPointModel extends SingleCallingPointModel {
    public int userRouteDrawable;
}
