/*
 * Mutable state for one journey segment row: leg index, train flag, scheduled and real-time
 * departure and arrival, notice text, header flags, and the three sub-models.
 * JourneySegmentPresenter reads it to render, and the Parcelable wrapper saves and restores every
 * field.
 */
package com.raldatra.android.feature.journey_tracker.segment;

import com.raldatra.android.feature.journey_tracker.segment.segment_change.SegmentChangeAtModel;
import com.raldatra.android.feature.journey_tracker.segment.segment_collapsed.CollapsedSegmentModel;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModel;
import com.raldatra.android.util.date.ZonedInstant;

import org.parceler.Parcel;

@Parcel
public class JourneySegmentModel {
  public int legIndex;
  public boolean isTrainLeg;
  public ZonedInstant departureScheduledTime;
  public ZonedInstant departureRealTime;
  public ZonedInstant arrivalScheduledTime;
  public ZonedInstant arrivalRealTime;
  /**
   * A non-null notice makes the presenter show an error notice and stop the details from expanding
   * on click.
   */
  public String cancellationNotice;
  public String transportDestination;
  public boolean showHeaderArrow;
  public boolean showHeader;
  /**
   * Read only while rendering, to reopen a train leg that was expanded before.
   */
  public boolean isExpanded;

  public SegmentChangeAtModel changeAt;
  public CollapsedSegmentModel collapsedLeg;
  public ExpandedSegmentModel expandedLeg;

  /**
   * Prefers the real-time departure and falls back to the scheduled one; it returns null when both
   * are null.
   */
  public ZonedInstant getBestDepartureTime() {
    if (departureRealTime != null) {
      return departureRealTime;
    }

    return departureScheduledTime;
  }

  /**
   * Same rule for arrival: real time first, otherwise the scheduled time.
   */
  public ZonedInstant getBestArrivalTime() {
    if (arrivalRealTime != null) {
      return arrivalRealTime;
    }

    return arrivalScheduledTime;
  }
}
