/*
 * View operations JourneySegmentPresenter uses to show, hide and animate the parts of a segment
 * row.
 */
package com.raldatra.android.feature.journey_tracker.segment;

import com.raldatra.android.model.Notice;

public interface SegmentView2 {
  void hideHeader();

  void showCallingPoints();

  void showDetails();

  /**
   * True attaches a click that calls the listener's expand; false removes it.
   */
  void setDetailsClickable(boolean b);

  void setListener(SegmentPresenter segmentPresenter);

  void hideDetails();

  void showNotice(Notice notice);

  void setNoticeVisible(boolean b);

  void hideCallingPoints();

  void showChange();

  void hideChange();
}
