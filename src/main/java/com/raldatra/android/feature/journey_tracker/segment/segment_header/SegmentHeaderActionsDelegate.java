/*
 * Forwards each SegmentHeaderActions call unchanged to the SegmentHeaderView given at
 * construction, so callers can drive the header through the actions interface without holding the
 * view type.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_header;

public class SegmentHeaderActionsDelegate implements SegmentHeaderActions {

  private final SegmentHeaderView view;

  public SegmentHeaderActionsDelegate(SegmentHeaderView view) {
    this.view = view;
  }

  @Override
  public void expand() {
    view.expand();
  }

  @Override
  public void setDestination(String destinationName) {
    view.setDestination(destinationName);
  }

  @Override
  public void collapse() {
    view.collapse();
  }

  @Override
  public void setArrowVisible(boolean visible) {
    view.setArrowVisible(visible);
  }
}
