/*
 * Contract for pushing an ExpandedSegmentModel into a segment's display.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_expanded;

public interface ExpandedSegmentBinder {

    void bind(ExpandedSegmentModel model);
}
