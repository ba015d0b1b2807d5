/*
 * Contract for the change-at row between two segments: one method builds it from domain legs, the
 * other refreshes it in place on segment models.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_change;

import com.raldatra.android.feature.journey_tracker.domain.JourneyLegDomain;
import com.raldatra.android.feature.journey_tracker.segment.JourneySegmentModel;

import java.util.List;

public interface ChangeAtFactory {

    SegmentChangeAtModel buildChangeAt(final List<JourneyLegDomain> legs, final int i);

    void updateChangeAt(final List<JourneySegmentModel> segments, final int positionIndex);
}
