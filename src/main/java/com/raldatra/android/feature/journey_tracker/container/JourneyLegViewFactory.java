/*
 * Builds the view and presenter stack for one journey leg. createLegView inflates the leg
 * container layout and appends it to the given view's segments container. It then wires four
 * sub-parts found in that layout: an expandable header, a collapsed summary, an expanded
 * calling-point list and a change-at section. Each sub-part gets its view holder and binder or
 * presenter, and all of them go into a JourneySegmentPresenter, which is attached before it is
 * returned. Each call appends one more leg view, in call order.
 */
package com.raldatra.android.feature.journey_tracker.container;

import android.view.View;

import com.raldatra.android.R;
import com.raldatra.android.feature.journey_tracker.segment.JourneySegmentPresenter;
import com.raldatra.android.feature.journey_tracker.segment.JourneySegmentView;
import com.raldatra.android.feature.journey_tracker.segment.segment_change.SegmentChangeAtViewBinder;
import com.raldatra.android.feature.journey_tracker.segment.segment_change.SegmentChangeAtViewHolder;
import com.raldatra.android.feature.journey_tracker.segment.segment_collapsed.CollapsedSegmentModelBinder;
import com.raldatra.android.feature.journey_tracker.segment.segment_collapsed.CollapsedSegmentViewHolder;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentPresenter;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentViewHolder;
import com.raldatra.android.feature.journey_tracker.segment.segment_header.ExpandableSegmentHeaderView;
import com.raldatra.android.feature.journey_tracker.segment.segment_header.SegmentHeaderActionsDelegate;

public class JourneyLegViewFactory {
    JourneySegmentPresenter createLegView(JourneyTrackerViewImpl view) {
        // Inflated with a null parent so it is not attached automatically. The next line adds it
        // explicitly at the end of the container.
        View segmentView = View.inflate(view.segmentsContainer.getContext(), R.layout.journey_tracker_leg_container_view, null);
        view.segmentsContainer.addView(segmentView);
        JourneySegmentView segment = new JourneySegmentView(segmentView);

        View header = segmentView.findViewById(R.id.journey_details_leg_header);
        SegmentHeaderActionsDelegate headerActions = new SegmentHeaderActionsDelegate(new ExpandableSegmentHeaderView(header));

        View collapsed = segmentView.findViewById(R.id.journey_details_leg_details);
        CollapsedSegmentViewHolder collapsedViewHolder = new CollapsedSegmentViewHolder(collapsed);
        CollapsedSegmentModelBinder collapsedBinder = new CollapsedSegmentModelBinder(collapsedViewHolder);

        View expandedLegView = segmentView.findViewById(R.id.journey_details_leg_calling_points);
        ExpandedSegmentViewHolder legHolder = new ExpandedSegmentViewHolder(expandedLegView);
        ExpandedSegmentPresenter expandedPresenter = new ExpandedSegmentPresenter(legHolder);
        // The expanded presenter is attached before the leg presenter that receives it is built
        // and attached.
        expandedPresenter.attach();

        View changesView = segmentView.findViewById(R.id.journey_details_leg_change);
        SegmentChangeAtViewHolder changeHolder = new SegmentChangeAtViewHolder(changesView);
        SegmentChangeAtViewBinder changeBinder = new SegmentChangeAtViewBinder(changeHolder);

        // The caller receives only this presenter; the sub-part objects are local and reachable
        // only through it.
        JourneySegmentPresenter legPresenter = new JourneySegmentPresenter(segment, collapsedBinder, expandedPresenter, changeBinder, headerActions);
        legPresenter.attach();
        return legPresenter;
    }
}
