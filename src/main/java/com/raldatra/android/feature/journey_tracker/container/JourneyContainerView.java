/*
 * View contract for the journey tracker container. The presenter uses it to reach the segment
 * presenter, toggle segment visibility, show a message and signal data changes.
 */
package com.raldatra.android.feature.journey_tracker.container;

import com.raldatra.android.feature.journey_tracker.segment.SegmentPresenter;

public interface JourneyContainerView {
    SegmentPresenter getSegmentsView();

    void hideSegments();

    void setMessage(String message);

    void showSegments();

    void setPresenter(JourneyTrackerPresenter presenter);

    void notifyDataChanged();
}
