/*
 * Implements ExpandedSegmentView over an already inflated layout, looking up its child views once
 * in the constructor. Each added calling point is inflated into the earlier or user container and
 * wrapped in a SingleCallingPointPresenter, which is attached before being handed back. Expanding
 * or collapsing animates the earlier container.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_expanded;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldatra.android.R;
import com.raldatra.android.feature.journey_tracker.segment.SegmentAnimations;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointPresenter;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointView;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointView2;

public class ExpandedSegmentViewHolder implements ExpandedSegmentView {

    private ExpandedSegmentBinder listener;

    private final View rootView;

    private TextView durationView;
    private TextView carrierNumberView;

    private ImageView logoView;
    private LinearLayout earlierContainer, userContainer;

    public ExpandedSegmentViewHolder(View rootView) {
        this.rootView = rootView;
        findViews();
    }

    /**
     * Inflating with the container as parent but without attaching gives the row the container's
     * layout parameters, and addView then adds it exactly once.
     */
    private SingleCallingPointView addCallingPointView(LinearLayout container) {
        View view = LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.journey_tracker_single_calling_point_layout, container, false);
        container.addView(view);
        SingleCallingPointView callingPointView = new SingleCallingPointPresenter(new SingleCallingPointView2(view));
        callingPointView.attach();
        return callingPointView;
    }

    /**
     * Must run before any other method uses the fields; each cast assumes the id refers to that
     * widget type.
     */
    private void findViews() {
        durationView = (TextView) rootView.findViewById(R.id.leg_duration);
        carrierNumberView = (TextView) rootView.findViewById(R.id.carrier_number);
        logoView = (ImageView) rootView.findViewById(R.id.carrier_logo);
        earlierContainer = (LinearLayout) rootView.findViewById(R.id.leg_calling_points_before_user_start);
        userContainer = (LinearLayout) rootView.findViewById(R.id.leg_calling_points_user);
    }

    @Override
    public int getUserCallingPointCount() {
        // Counts child views in the user container; the presenter uses a count of zero to decide
        // whether to create user views.
        return userContainer.getChildCount();
    }

    @Override
    public void clearEarlierCallingPoints() {
        // Removes only the views; the presenter drops its own list of earlier views at the same
        // time.
        earlierContainer.removeAllViews();
    }

    @Override
    public void setDuration(String formattedDuration) {
        durationView.setText(formattedDuration);
    }

    @Override
    public void setCarrierLogo(int logoResId) {
        logoView.setImageResource(logoResId);
    }

    @Override
    public SingleCallingPointView addEarlierCallingPoint() {
        return addCallingPointView(earlierContainer);
    }

    @Override
    public void setEarlierCallingPointsExpanded(boolean expanded) {
        // Both directions animate the earlier container with the same argument, 250.
        if (expanded) {
            SegmentAnimations.expandView(earlierContainer, 250);
        } else {
            SegmentAnimations.collapseView(earlierContainer, 250);
        }
    }

    @Override
    public SingleCallingPointView addUserCallingPoint() {
        return addCallingPointView(userContainer);
    }

    @Override
    public void setCarrierNumber(String number) {
        carrierNumberView.setText(number);
    }

    @Override
    public void setListener(ExpandedSegmentBinder listener) {
        this.listener = listener;
    }
}
