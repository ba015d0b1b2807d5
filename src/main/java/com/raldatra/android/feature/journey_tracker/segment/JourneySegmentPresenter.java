/*
 * Drives one journey segment row. bind stores a JourneySegmentModel and renders it through the
 * view and the header, collapsed, expanded and change binders. toggle and expand, called from the
 * view's click listeners once attach has run, switch the row between collapsed and expanded.
 * toggle and expand read segment, so bind must come first or they throw NullPointerException.
 */
package com.raldatra.android.feature.journey_tracker.segment;

import com.raldatra.android.feature.journey_tracker.segment.segment_change.SegmentChangeAtBinder;
import com.raldatra.android.feature.journey_tracker.segment.segment_collapsed.CollapsedSegmentBinder;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentBinder;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModel;
import com.raldatra.android.feature.journey_tracker.segment.segment_header.SegmentHeaderActions;
import com.raldatra.android.model.Notice;

public class JourneySegmentPresenter implements SegmentPresenter {

  /**
   * Presenter's own open state; render sets it from the model only when it reopens the row, and
   * never resets it to false.
   */
  boolean expanded;
  JourneySegmentModel segment;

  private final SegmentView2 view;
  private final SegmentChangeAtBinder changePresenter;
  private final CollapsedSegmentBinder collapsedPresenter;
  private final ExpandedSegmentBinder expandedPresenter;
  private final SegmentHeaderActions headerPresenter;

  public JourneySegmentPresenter(SegmentView2 view,
                                 CollapsedSegmentBinder collapsedPresenter,
                                 ExpandedSegmentBinder expandedPresenter,
                                 SegmentChangeAtBinder changePresenter,
                                 SegmentHeaderActions presenter)
  {
    this.view = view;
    this.collapsedPresenter = collapsedPresenter;
    this.expandedPresenter = expandedPresenter;
    this.changePresenter = changePresenter;
    this.headerPresenter = presenter;
  }

  /**
   * Only train legs collapse; for other legs the call leaves state and views unchanged. In
   * JourneySegmentView the two view calls animate the calling-points view closed and the details
   * view open.
   */
  private void collapseSegment() {
    if (segment.isTrainLeg) {
      expanded = false;
      headerPresenter.collapse();
      view.showCallingPoints();
      view.showDetails();
    }
  }

  /**
   * Has no checks of its own; render and expand test isTrainLeg and expandedLeg before calling it.
   */
  private void expandSegment() {
    expanded = true;
    headerPresenter.expand();
    view.hideDetails();
    view.hideCallingPoints();
  }

  private void renderHeader() {
    if (!segment.showHeader) {
      view.hideHeader();
    } else {
      headerPresenter.setDestination(segment.transportDestination);
      headerPresenter.setArrowVisible(segment.showHeaderArrow);
    }
  }

  /**
   * The header, collapsed leg and change block are rendered first; any saved expanded state is
   * restored last, after every binder has its data.
   */
  private void render()
  {
    renderHeader();
    collapsedPresenter.bind(segment.collapsedLeg);

    ExpandedSegmentModel segmentModel = segment.expandedLeg;
    // With no expanded model the expanded binder is left as it was, and the row cannot expand.
    if (segmentModel != null) {
      expandedPresenter.bind(segmentModel);
    }

    if (segment.changeAt != null) {
      view.showChange();
      changePresenter.bind(
          segment.changeAt
      );
    } else {
      view.hideChange();
    }

    // Notice visibility and details clickability are opposites: a cancelled leg shows the notice,
    // and clicking its details does nothing.
    view.setNoticeVisible(segment.cancellationNotice != null);
    view.setDetailsClickable(segment.cancellationNotice == null);

    if (segment.cancellationNotice != null) {
      view.showNotice(new Notice(segment.cancellationNotice, Notice.Level.ERROR));
    }

    if (segment.isTrainLeg && segment.isExpanded && segment.expandedLeg != null) {
      expandSegment();
    }
  }

  @Override
  public void toggle() {
    if (expanded) {
      collapseSegment();
    } else {
      // Like expand(), this branch checks isTrainLeg and expandedLeg.
      expand();
    }
  }

  @Override
  public void expand() {
    if (segment.isTrainLeg && segment.expandedLeg != null) {
      expandSegment();
    }
  }

  @Override
  public void bind(JourneySegmentModel segment) {
    this.segment = segment;
    render();
  }

  /**
   * Until this runs the view has no listener, and a header click in JourneySegmentView throws
   * NullPointerException.
   */
  public void attach() {
    view.setListener(this);
  }
}
