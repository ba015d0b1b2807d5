/*
 * Contract for building and maintaining the per-leg segment models of a tracked journey.
 * Implementations create the models from the journey, merge realtime stop data into one of them,
 * refresh their collapsed drawables and format the duration-and-changes summary.
 */
package com.raldatra.android.feature.journey_tracker.container;

import com.raldatra.android.feature.journey_tracker.domain.JourneyLegDomain;
import com.raldatra.android.feature.journey_tracker.domain.JourneyTrackerDomain;
import com.raldatra.android.feature.journey_tracker.domain.TripServiceDomain;
import com.raldatra.android.feature.journey_tracker.segment.JourneySegmentModel;

import java.util.List;

import rx.Single;

public interface JourneySegmentsManager {
    void refreshCollapsedLegs(List<JourneySegmentModel> segments);

    String getDurationAndChanges(JourneyTrackerDomain journey);

    Single<List<JourneySegmentModel>> createSegments(final JourneyTrackerDomain journey);

    void updateSegment(TripServiceDomain domain, JourneyLegDomain leg, List<JourneySegmentModel> segments, int legIndex, boolean fireErrorEvent);
}
