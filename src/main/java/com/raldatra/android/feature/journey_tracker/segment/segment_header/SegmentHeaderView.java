/*
 * Operations a header view supports: expand, collapse, destination text, arrow visibility.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_header;

public interface SegmentHeaderView {
  void expand();
  void setDestination(String destinationName);
  void collapse();
  void setArrowVisible(boolean visible);
}
