package com.raldatra.android.feature.journey_tracker.segment.segment_expanded;

import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pushes an ExpandedSegmentModel into an ExpandedSegmentView and keeps the calling-point views it
 * creates. attach registers the presenter as the view's listener. bind sets the summary and
 * expansion, rebuilds the earlier points from scratch, then fills the user points, creating their
 * views on the first bind and reusing them by position afterwards.
 */
public class ExpandedSegmentPresenter implements ExpandedSegmentBinder {

    /**
     * Views created through this presenter, in container order; later binds index into userPoints.
     */
    List<SingleCallingPointView> userPoints, earlierPoints;
    final ExpandedSegmentView view;

    ExpandedSegmentModel model;

    public ExpandedSegmentPresenter(ExpandedSegmentView view) {
        this.view = view;
        this.earlierPoints = new ArrayList<>();
        this.userPoints = new ArrayList<>();
    }

    private SingleCallingPointView addEarlierPoint() {
        SingleCallingPointView singleCallingPoint =  view.addEarlierCallingPoint();
        earlierPoints.add(singleCallingPoint);
        return singleCallingPoint;
    }

    /**
     * When not adding, index must be below userPoints.size(), so reuse relies on earlier binds
     * having created at least as many user views.
     */
    private SingleCallingPointView obtainUserPoint(int index, boolean shouldAdd) {
        if (shouldAdd) {
            SingleCallingPointView singleCallingPoint =  view.addUserCallingPoint();
            userPoints.add(singleCallingPoint);
            return singleCallingPoint;
        }

        return userPoints.get(index);
    }

    public void attach() {
        view.setListener(this);
    }

    // ------------------------------- Bind -------------------------------

    private void bindEarlierPoints(ExpandedSegmentModel model) {
        // Clearing the container and replacing the list means earlier-point views are recreated on
        // every bind, unlike user points.
        view.clearEarlierCallingPoints();
        earlierPoints = new ArrayList<>();

        if (!model.earlierCallingPoints.isEmpty()) {
            for (SingleCallingPointModel pointModel : model.earlierCallingPoints) {
                SingleCallingPointView pointView = addEarlierPoint();
                if (pointView != null) {
                    pointView.bind(pointModel);
                }
            }
        }
    }

    private void bindUserPoints(ExpandedSegmentModel model) {
        if (!model.userCallingPoints.isEmpty()) {
            // Decided once from the view's child count: an empty container gets one new view per
            // point, otherwise every point reuses the view at its position.
            boolean forceAdd = view.getUserCallingPointCount() <= 0;
            int index = 0;

            for (SingleCallingPointModel pointModel : model.userCallingPoints) {
                SingleCallingPointView pointView = obtainUserPoint(index, forceAdd);

                if (pointView != null) {
                    pointView.bind(pointModel);

                    // Only the first user point's route drawable changes, using the user-route
                    // version when the earlier points are shown above it.
                    if (index == 0) {
                        if (model.earlierCallingPointsExpanded) {
                            pointView.updateUserRouteDrawable();
                        } else {
                            pointView.updateRouteDrawable();
                        }
                    }
                }

                // Advanced even when a view is null, so later points stay matched to their
                // positions.
                index++;
            }
        }
    }

    // ------------------------------- Interface -------------------------------
    @Override
    public void bind(ExpandedSegmentModel newModel) {
        if (newModel == null) {
            return;
        }

        model = newModel;

        view.setDuration(newModel.duration);
        view.setCarrierNumber(newModel.trainIdentifier);
        view.setCarrierLogo(newModel.carrierResourceDrawable);
        // Expansion is only requested when the model asks for it and there are earlier points to
        // show.
        view.setEarlierCallingPointsExpanded(newModel.earlierCallingPointsExpanded && !newModel.earlierCallingPoints.isEmpty());
        bindEarlierPoints(newModel);
        bindUserPoints(newModel);
    }
}
