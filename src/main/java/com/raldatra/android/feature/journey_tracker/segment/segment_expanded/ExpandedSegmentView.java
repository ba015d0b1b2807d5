/*
 * Display operations the segment presenter drives: summary text and logo, expanding or collapsing
 * the earlier-stop area, and adding calling-point views, each returned for the presenter to bind.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_expanded;

import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointView;

public interface ExpandedSegmentView {

    int getUserCallingPointCount();

    void setListener(ExpandedSegmentBinder listener);

    // setters
    void setCarrierNumber(String number);

    void setCarrierLogo(int logoResId);

    void setDuration(String formattedDuration);

    void clearEarlierCallingPoints();

    void setEarlierCallingPointsExpanded(boolean expanded);

    // add single calling point
    SingleCallingPointView addEarlierCallingPoint();

    SingleCallingPointView addUserCallingPoint();

}
