/*
 * Actions a caller can run on a segment header, mirroring SegmentHeaderView.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_header;

public interface SegmentHeaderActions {

  void expand();
  void setDestination(String destinationName);
  void collapse();
  void setArrowVisible(boolean visible);
}
