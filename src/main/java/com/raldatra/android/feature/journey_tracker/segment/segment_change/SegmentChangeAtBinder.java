/*
 * Contract for pushing one change-at model onto its display.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_change;

public interface SegmentChangeAtBinder {

    void bind(SegmentChangeAtModel data);

}
