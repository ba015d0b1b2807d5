/*
 * Builds the ExpandedSegmentModel for the part of a trip between the user's two stop indices, or
 * returns null when there is nothing to expand. buildModel picks between two layouts. The first,
 * used when the trip's first stop is already past, also shows stops from the cut index found by
 * findLastStopIndex up to the user's start. The second shows only the user's range and is used
 * when that range has stops in between. Each stop becomes a SingleCallingPointModel through the
 * injected factory, and fillSummary then sets the duration, train number and carrier drawable.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_expanded;

import com.raldatra.android.feature.journey_tracker.domain.StopEvent;
import com.raldatra.android.feature.journey_tracker.domain.StopTime;
import com.raldatra.android.feature.journey_tracker.domain.TripServiceDomain;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModel;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.single_calling_point.SingleCallingPointModelFactory;
import com.raldatra.android.util.date.DateFormatter;
import com.raldatra.android.util.date.ZonedClock;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExpandedSegmentModelFactory {

    private final SingleCallingPointModelFactory singleCallingPointFactory;

    /**
     * Only used to decide whether a stop time is in the past.
     */
    private final ZonedClock clock;
    private final DateFormatter timeFormatter;



    public ExpandedSegmentModelFactory(SingleCallingPointModelFactory singleCallingPointFactory, ZonedClock clock,
                                       DateFormatter timeFormatter) {
        this.singleCallingPointFactory = singleCallingPointFactory;
        this.clock = clock;
        this.timeFormatter = timeFormatter;
    }

    /**
     * Scans from the last stop down to index 1 and returns the highest index of a cancelled stop.
     * Index 0 is never checked for cancellation, only for being skipped, and only once nothing
     * later is cancelled. Example: stops A, B cancelled, C, D cancelled, E give 3; with none
     * cancelled and A skipped the result is 0, otherwise -1. The list must not be empty, since
     * stops.get(0) is read.
     */
    private int findLastStopIndex(List<StopEvent> stops) {
        for (int i = stops.size() - 1; i > 0; i--) {
            StopEvent event = stops.get(i);
            if (event.cancelled) {
                return i;
            }
        }

        if (stops.get(0).skipped) {
            return 0;
        }

        return -1;
    }

    /**
     * Returns null when either stop or the needed time is missing, so the duration text can be
     * null. Otherwise it subtracts the origin's arrival time from the destination's departure
     * time, each resolved by resolveTime.
     */
    private String formatDuration(StopEvent originStop, StopEvent destinationStop) {
        if (originStop == null || destinationStop == null
                || originStop.arrival == null || destinationStop.departure == null) {
            return null;
        }

        ZonedInstant startTime = resolveTime(originStop.arrival);
        ZonedInstant endZonedInstant = resolveTime(destinationStop.departure);
        if (startTime == null || endZonedInstant == null) {
            return null;
        }

        long durationValue = endZonedInstant.minus(startTime);

        return timeFormatter.formatTime(durationValue);
    }

    /**
     * Prefers the status time from the stop time's detail and falls back to its plain time; the
     * result is null when neither is set.
     */
    private ZonedInstant resolveTime(StopTime stopTime) {

        ZonedInstant time = customTimeOrNull(stopTime);

        if (time != null) {
            return time;
        }
        return timeOrNull(stopTime);
    }

    private ZonedInstant customTimeOrNull(StopTime stopTime) {
        if (stopTime.detail != null && stopTime.detail.status.time != null) {
            return stopTime.detail.status.time;
        }

        return null;
    }

    private ZonedInstant timeOrNull(StopTime stopTime) {
        if (stopTime.time == null) {
            return null;
        } else {
            return stopTime.time;
        }
    }

    /**
     * Judged on the arrival only, with the same preference as resolveTime; a stop with no arrival,
     * or with no time at all, counts as not past.
     */
    private boolean isPast(StopEvent stop) {
        StopTime stopTime = stop.arrival;
        if (stopTime != null) {
            if (stopTime.detail != null && stopTime.detail.status.time != null) {
                return clock.isInPast(stopTime.detail.status.time);
            } else if (stopTime.time != null) {
                return clock.isInPast(stopTime.time);
            }
        }
        return false;
    }

    /**
     * Walks from cutIndex to secondIndex, putting positions before firstIndex in the earlier list
     * and the rest in the user list. Example: cut 1, first 3, second 5 puts stops 1 and 2 in
     * earlier and stops 3, 4 and 5 in user, and only stop 1 gets the cut flag and the
     * at-or-before-cut flag.
     */
    private ExpandedSegmentModel createWithEarlierPoints(TripServiceDomain tripServiceDomain, int firstIndex, int secondIndex, int cutIndex, String trainNumber, int carrierDrawableResId) {
        ExpandedSegmentModel model = new ExpandedSegmentModel();
        model.earlierCallingPoints = new ArrayList<>();
        model.userCallingPoints = new ArrayList<>();
        model.earlierCallingPointsExpanded = true;

        for (int i = cutIndex; i <= secondIndex; i++) {
            SingleCallingPointModel singleModel = singleCallingPointFactory.create(i == 0,
                    i == cutIndex,
                    i == firstIndex,
                    i == secondIndex,
                    i <= cutIndex,
                    tripServiceDomain.stops.get(i));

            if (i < firstIndex) {
                model.earlierCallingPoints.add(singleModel);
            } else {
                model.userCallingPoints.add(singleModel);
            }
        }
        fillSummary(model, trainNumber, carrierDrawableResId, tripServiceDomain, firstIndex, secondIndex);
        return model;
    }

    /**
     * Builds only the user's range. With cutIndex -1 the cut flags are false for every stop, but a
     * cut inside the range still sets them.
     */
    private ExpandedSegmentModel createWithoutEarlierPoints(TripServiceDomain tripServiceDomain, int firstIndex, int secondIndex, int cutIndex, String trainNumber, int carrierDrawableResId) {
        ExpandedSegmentModel model = new ExpandedSegmentModel();
        model.userCallingPoints = new ArrayList<>();
        // An empty list rather than null, so the presenter's isEmpty checks can run on it.
        model.earlierCallingPoints = Collections.emptyList();
        model.earlierCallingPointsExpanded = false;

        for (int i = firstIndex; i <= secondIndex; i++) {
            SingleCallingPointModel singleModel = singleCallingPointFactory.create(i == 0,
                    i == cutIndex,
                    i == firstIndex,
                    i == secondIndex,
                    i <= cutIndex,
                    tripServiceDomain.stops.get(i));
            model.userCallingPoints.add(singleModel);
        }
        fillSummary(model, trainNumber, carrierDrawableResId, tripServiceDomain, firstIndex, secondIndex);
        return model;
    }

    private boolean hasIntermediateStops(int firstIndex, int secondIndex) {
        // True only when at least one stop lies strictly between the two: indices 2 and 4 give
        // true, while 2 and 3 give false.
        return (secondIndex - firstIndex) > 1;
    }

    private ExpandedSegmentModel buildModel(TripServiceDomain tripServiceDomain, int firstIndex, int secondIndex, String trainNumber, int carrierDrawableResId) {
        int cutIndex = findLastStopIndex(tripServiceDomain.stops);

        // Case 1 : first stop in the past, with earlier stops before the user's start
        if (isPast(tripServiceDomain.stops.get(0)) && cutIndex != -1 && cutIndex < firstIndex) {
            return createWithEarlierPoints(tripServiceDomain, firstIndex, secondIndex, cutIndex, trainNumber, carrierDrawableResId);
        }

        // Case 2 : intermediate stops between the user's points
        if (hasIntermediateStops(firstIndex, secondIndex))
            return createWithoutEarlierPoints(tripServiceDomain, firstIndex, secondIndex, cutIndex, trainNumber, carrierDrawableResId);


        // Case 3 : no stops to show
        return null;
    }

    private void fillSummary(ExpandedSegmentModel model, String trainNumber, int carrierDrawableResId, TripServiceDomain tripServiceDomain, int firstPointPosition, int secondPointPosition) {
        model.duration = formatDuration(tripServiceDomain.stops.get(firstPointPosition), tripServiceDomain.stops.get(secondPointPosition));
        model.trainIdentifier = trainNumber;
        model.carrierResourceDrawable = carrierDrawableResId;
    }


    /**
     * May return null, and the presenter's bind ignores a null model.
     */
    public ExpandedSegmentModel createModel(TripServiceDomain tripServiceDomain, int firstPointPosition, int secondPointPosition, String trainNumber, int carrierDrawableResId) {
        return buildModel(tripServiceDomain, firstPointPosition, secondPointPosition, trainNumber, carrierDrawableResId);
    }
    
}
