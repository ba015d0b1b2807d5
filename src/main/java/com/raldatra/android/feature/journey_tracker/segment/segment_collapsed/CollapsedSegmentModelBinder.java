/*
 * Copies a CollapsedSegmentModel onto a CollapsedSegmentView with one setter call per model field,
 * plus visibility flags computed from whether strings are empty. Which field reaches which widget
 * is fixed by these pairings together with the view implementation, not by the setter names, so
 * both must be checked when changing one.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_collapsed;

import com.raldatra.android.lang.StringUtils;

public class CollapsedSegmentModelBinder implements CollapsedSegmentBinder {

    final CollapsedSegmentView view;

    public CollapsedSegmentModelBinder(CollapsedSegmentView view) {
        this.view = view;
    }

    @Override
    public void bind(CollapsedSegmentModel collapsedLoading) {

        CollapsedSegmentModel model = collapsedLoading;
        // A null model leaves the view showing whatever it was last bound to.
        if (model == null) {
            return;
        }
        view.setDestinationScheduledTime(model.originStation);
        view.setDeparturePlatform(model.departureScheduledTime);
        view.setSegmentInfo(model.departureStatus);
        view.setDepartureStatusColor(model.departureStatusColor);
        // Each visibility flag is computed from the same string passed in the call just before it,
        // and reaches the same widget in the view holder. An empty or unset string therefore hides
        // that text.
        view.setCancelledVisible(!StringUtils.isEmpty(model.departureStatus));
        view.setDestinationStation(model.destinationStation);
        view.setServiceNumber(model.destinationScheduledTime);
        view.setOriginStationDrawable(model.arrivalStatusColor);
        view.setDestinationPlatform(model.arrivalStatus);
        view.setDepartureStatusVisible(!StringUtils.isEmpty(model.arrivalStatus));
        view.setArrivalStatus(model.departurePlatform);
        view.setTrainIconVisible(!StringUtils.isEmpty(model.departurePlatform));
        view.setDepartureScheduledTime(model.destinationPlatform);
        view.setArrivalStatusVisible(!StringUtils.isEmpty(model.destinationPlatform));
        view.setDepartureStatus(model.serviceNumber);
        view.setArrivalStatusColor(model.serviceProviderIcon);
        view.setOriginStation(model.segmentInfo);
        // A true flag makes the view start its halo animation, so every bind of a moving train
        // restarts it.
        view.setServiceVisible(model.showTrainIcon);
        view.setServiceProviderIcon(model.originStationDrawable);
        view.setDestinationStationDrawable(model.stationsConnectionDrawable);
        view.setStationsConnectionDrawable(model.destinationStationDrawable);
        // Set on every bind, so a view bound again to a leg that is no longer cancelled is opaque.
        view.setCancelled(model.isCancelled);
    }
}
