/*
 * Binds the journey tracker layout: it sets the summary text, owns the pull to refresh indicator
 * and supplies segment presenters built by a factory. A refresh gesture is forwarded to the
 * registered presenter's clear. The spinner is turned on by hideSegments and off by
 * notifyDataChanged.
 */
package com.raldatra.android.feature.journey_tracker.container;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raldatra.android.R;
import com.raldatra.android.feature.journey_tracker.segment.SegmentPresenter;

public class JourneyTrackerViewImpl implements JourneyContainerView, SwipeRefreshLayout.OnRefreshListener {
    private final JourneyLegViewFactory segmentPresenterFactory;
    private final View rootView;
    private TextView titleView;
    protected LinearLayout segmentsContainer;
    private SwipeRefreshLayout refreshLayout;
    private JourneyTrackerPresenter presenter;

    public JourneyTrackerViewImpl(View view,
                                  JourneyLegViewFactory segmentPresenterFactory) {
        this.rootView = view;
        this.segmentPresenterFactory = segmentPresenterFactory;
        bindViews();
    }

    /**
     * The root view must contain all three ids. The refresh layout is used at once, so a missing
     * pull_to_refresh view fails during construction.
     */
    private void bindViews() {
        titleView = rootView.findViewById(R.id.journey_tracker_duration_and_changes_title);
        segmentsContainer = rootView.findViewById(R.id.segments_container);
        refreshLayout = rootView.findViewById(R.id.pull_to_refresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.tl_mint, R.color.tl_fern, R.color.tl_ivy);
    }

    @Override
    public SegmentPresenter getSegmentsView() {
        // Each call creates a new presenter, passing this view to the factory.
        return segmentPresenterFactory.createLegView(this);
    }

    @Override
    public void hideSegments() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void setMessage(String message) {
        titleView.setText(message);
    }

    @Override
    public void showSegments() {
        // Removes every child view from the segments container; it does not change visibility.
        segmentsContainer.removeAllViews();
    }

    @Override
    public void onRefresh() {
        // setPresenter must have been called before the first pull to refresh, since presenter
        // starts as null.
        presenter.clear();
    }

    @Override
    public void setPresenter(JourneyTrackerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void notifyDataChanged() {
        refreshLayout.setRefreshing(false);
    }
}
