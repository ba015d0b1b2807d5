/*
 * Android implementation of SegmentView2 over an inflated leg layout. It finds its child views by
 * id once, sends header clicks to the presenter's toggle and details clicks to expand, and
 * animates the details and calling-points views with SegmentAnimations over 250 ms.
 */
package com.raldatra.android.feature.journey_tracker.segment;

import android.view.View;

import com.raldatra.android.R;
import com.raldatra.android.model.Notice;
import com.raldatra.android.widget.NoticeView;

public class JourneySegmentView implements SegmentView2{

  private SegmentPresenter listener;

  private final View rootView;

  private View headerView;

  private View detailsView;

  private View callingPointsView;

  private View changeView;

  private NoticeView noticeView;

  public JourneySegmentView(View rootView) {
    this.rootView = rootView;
    // Child views must be looked up before the presenter calls any view method.
    bindViews();
  }

  private void bindViews() {
    headerView = rootView.findViewById(R.id.journey_details_leg_header);
    detailsView = rootView.findViewById(R.id.journey_details_leg_details);
    callingPointsView = rootView.findViewById(R.id.journey_details_leg_calling_points);
    changeView = rootView.findViewById(R.id.journey_details_leg_change);
    noticeView = (NoticeView) rootView.findViewById(R.id.cancelled_tip);

    // The listener is read when the click happens, not at setup, so setListener may come later but
    // must come before the first click.
    headerView.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        listener.toggle();
      }
    });
  }

  public void hideHeader() {
    headerView.setVisibility(View.GONE);
  }

  public void showCallingPoints() {
    // Despite its name this animates the calling-points view closed; hideCallingPoints opens it.
    SegmentAnimations.collapseView(callingPointsView, 250);
  }

  public void showDetails() {
    SegmentAnimations.expandView(detailsView, 250);
  }

  public void setDetailsClickable(boolean clickable) {
    // While clickable, a details click asks the presenter to expand; otherwise the click listener
    // is removed.
    if (clickable) {
      detailsView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          listener.expand();
        }
      });
    } else {
      detailsView.setOnClickListener(null);
    }
  }

  public void setListener(SegmentPresenter presenter) {
    listener = presenter;
  }

  public void hideDetails() {
    SegmentAnimations.collapseView(detailsView, 250);
  }

  public void showNotice(Notice notice) {
    noticeView.setNotice(notice);
  }

  public void setNoticeVisible(boolean visible) {
    noticeView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  public void hideCallingPoints() {
    SegmentAnimations.expandView(callingPointsView, 250);
  }

  public void showChange() {
    changeView.setVisibility(View.VISIBLE);
  }

  public void hideChange() {
    changeView.setVisibility(View.GONE);
  }
}
