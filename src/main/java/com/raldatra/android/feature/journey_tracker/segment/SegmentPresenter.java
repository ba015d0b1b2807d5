/*
 * Callbacks the segment view sends to its presenter: toggle for header clicks, expand for details
 * clicks, and bind to render a leg.
 */
package com.raldatra.android.feature.journey_tracker.segment;

public interface SegmentPresenter {

  void toggle();

  void expand();

  void bind(JourneySegmentModel leg);
}
