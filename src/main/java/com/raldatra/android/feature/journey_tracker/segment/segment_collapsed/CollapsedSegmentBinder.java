/*
 * Contract for pushing one collapsed segment model onto its display.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_collapsed;

public interface CollapsedSegmentBinder {

    void bind(CollapsedSegmentModel data);

}
