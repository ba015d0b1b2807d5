/*
 * Builds and updates the display models for each leg of a tracked journey. When subscribed,
 * createSegments makes one JourneySegmentModel per leg, seeding its times from the leg's planned
 * times and adding a change-at block to every leg except the last. updateSegment later merges a
 * realtime TripServiceDomain into one segment. It finds the leg's origin and destination among the
 * service stops, copies their times, chooses the expanded or cancelled state, rebuilds the
 * collapsed summary and refreshes the change-at info. Models are changed in place inside the
 * caller's list.
 */
package com.raldatra.android.feature.journey_tracker.container;

import com.raldatra.android.R;
import com.raldatra.android.feature.journey_tracker.JourneyTrackerEligibility;
import com.raldatra.android.feature.journey_tracker.domain.JourneyLegDomain;
import com.raldatra.android.feature.journey_tracker.domain.JourneyTrackerDomain;
import com.raldatra.android.feature.journey_tracker.domain.StopEvent;
import com.raldatra.android.feature.journey_tracker.domain.StopTime;
import com.raldatra.android.feature.journey_tracker.domain.TripServiceDomain;
import com.raldatra.android.feature.journey_tracker.segment.JourneySegmentModel;
import com.raldatra.android.feature.journey_tracker.segment.segment_change.ChangeAtFactory;
import com.raldatra.android.feature.journey_tracker.segment.segment_collapsed.CollapsedSegmentMapper;
import com.raldatra.android.feature.journey_tracker.segment.segment_expanded.ExpandedSegmentModelFactory;
import com.raldatra.android.http.model.TransportType;
import com.raldatra.android.util.date.DateFormatter;
import com.raldatra.android.util.date.ZonedClock;
import com.raldatra.android.util.string_resource.StringResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Single;
import rx.functions.Func0;

import static com.raldatra.android.lang.StringUtils.isEmpty;
import static java.lang.Math.abs;

public class JourneySegmentsBuilder implements JourneySegmentsManager {
    private final ChangeAtFactory changeInfoBuilder;

    private final StringResolver stringResources;

    private final CollapsedSegmentMapper collapsedLegBuilder;

    private final ExpandedSegmentModelFactory expandedLegBuilder;

    private final JourneyChangesLabelFormatter changesLabelFormatter;

    private final DateFormatter dateFormatter;

    /**
     * Used for the today and in-the-past checks that decide whether a leg auto-expands.
     */
    private final ZonedClock dateChecker;

    /**
     * Decides for each leg whether its header and arrow start visible, from transport mean,
     * carrier and planned departure time.
     */
    private final JourneyTrackerEligibility operatorFilter;

    public JourneySegmentsBuilder(ChangeAtFactory changeInfoBuilder, CollapsedSegmentMapper collapsedLegBuilder, ExpandedSegmentModelFactory expandedLegBuilder, JourneyChangesLabelFormatter changesLabelFormatter,
                                  StringResolver stringResources, DateFormatter dateFormatter, ZonedClock clock, JourneyTrackerEligibility operatorFilter) {
        this.changeInfoBuilder = changeInfoBuilder;
        this.stringResources = stringResources;
        this.collapsedLegBuilder = collapsedLegBuilder;
        this.expandedLegBuilder = expandedLegBuilder;
        this.changesLabelFormatter = changesLabelFormatter;
        this.dateFormatter = dateFormatter;
        this.dateChecker = clock;
        this.operatorFilter = operatorFilter;
    }

    @Override
    public void refreshCollapsedLegs(List<JourneySegmentModel> segments) {
        for (int i = 0; i < segments.size(); i++) {
            final JourneySegmentModel model = segments.get(i);
            // Replaces each collapsedLeg with the result of refreshDrawables, which is given the
            // segment's best departure and arrival times and its train flag.
            model.collapsedLeg = collapsedLegBuilder.refreshDrawables(model.collapsedLeg, model.getBestDepartureTime(), model.getBestArrivalTime(), model.isTrainLeg);
        }
    }

    @Override
    public String getDurationAndChanges(JourneyTrackerDomain journey) {
        return buildDurationAndChangesText(journey);
    }

    @Override
    public Single<List<JourneySegmentModel>> createSegments(final JourneyTrackerDomain journey) {
        // fromCallable builds the list only on subscription. An empty legs list skips the
        // single-leg branch and returns an empty list from the loop.
        return Single.fromCallable(new Func0<List<JourneySegmentModel>>() {
            @Override
            public List<JourneySegmentModel> call() {
                // The single-leg path builds the same model the loop would build for index 0, but
                // returns it in an immutable singleton list.
                if (journey.legs.size() == 1) {
                    return createSingleSegment(journey);
                }

                return createSegmentsForLegs(journey);
            }
        });
    }

    private List<JourneySegmentModel> createSegmentsForLegs(JourneyTrackerDomain journey) {
        final List<JourneySegmentModel> segments = new ArrayList<>();

        for (int i = 0; i < journey.legs.size(); i++) {
            final JourneyLegDomain legDomain = journey.legs.get(i);
            // Despite its name, this flag is computed for every leg and sets whether that leg's
            // header starts visible.
            boolean isMultiLeadFirstSegment = isTrackable(legDomain);

            final JourneySegmentModel seg = createSegment(journey.legs, i, isMultiLeadFirstSegment);
            segments.add(seg);
        }

        return segments;
    }

    private List<JourneySegmentModel> createSingleSegment(JourneyTrackerDomain journey) {
        List<JourneyLegDomain> legs = journey.legs;
        final JourneySegmentModel singleSegment = createSegment(legs, 0, isTrackable(legs.get(0)));
        return Collections.singletonList(singleSegment);
    }

    private boolean isTrackable(JourneyLegDomain leg) {
        return operatorFilter.isTrainEligible(leg.transportationMean, leg.carrier, leg.origin.scheduledTime);
    }


    private JourneySegmentModel createSegment(List<JourneyLegDomain> legs, int index, boolean showHeader) {
        final JourneyLegDomain leg = legs.get(index);

        final JourneySegmentModel segment = new JourneySegmentModel();
        // The last leg gets no changeAt, so that field keeps the model's default.
        boolean isLastSegment = index == legs.size() - 1;
        segment.isTrainLeg = isTrainLeg(leg);
        segment.isExpanded = false;
        segment.legIndex = index;
        segment.showHeader = showHeader;
        segment.showHeaderArrow = showHeader;
        segment.collapsedLeg = collapsedLegBuilder.toCollapsedSegment(leg);

        if (!isLastSegment) {
            segment.changeAt = changeInfoBuilder.buildChangeAt(legs, index);
        }

        // Real and scheduled times both start at the planned times. updateSegmentFromStops may
        // later overwrite either one from stop data.
        segment.departureRealTime = segment.departureScheduledTime = leg.origin.scheduledTime;
        segment.arrivalRealTime = segment.arrivalScheduledTime = leg.destination.scheduledTime;

        return segment;
    }

    private boolean isTrainLeg(JourneyLegDomain leg) {
        return leg.transportationMean == TransportType.TRAIN;
    }

    @Override
    public void updateSegment(TripServiceDomain domain, JourneyLegDomain leg, List<JourneySegmentModel> segments, int legIndex, boolean fireErrorEvent) {
        // An EMPTY service means there is no stop data. Only train legs then get the no-stops
        // message, and other legs are left unchanged.
        if (!TripServiceDomain.EMPTY.equals(domain)) {
            // fireErrorEvent is passed on as the displayDate argument of the collapsed-leg
            // builder.
            updateSegmentFromStops(segments, leg, domain, legIndex, segments.size() == 1, fireErrorEvent);

        } else if (segments.get(legIndex).isTrainLeg) {
            showNoStopsError(segments.get(legIndex));
        }
    }

    private void showNoStopsError(JourneySegmentModel segment) {
        // Replaces the collapsed info line with the error text and hides the header. The arrow and
        // expanded state are left as they are.
        segment.collapsedLeg.segmentInfo = stringResources.getString(R.string.ui_journeyTracker_noStopsErrorMessage);
        segment.showHeader = false;
    }

    private void updateSegmentFromStops(List<JourneySegmentModel> segments, JourneyLegDomain leg, TripServiceDomain service,
                                        int legIndex, boolean singleSegment, boolean displayDate) {
        final JourneySegmentModel segment = segments.get(legIndex);
        // Defaults to the last stop, so a leg whose destination is not found after the origin runs
        // to the end of the service.
        int destinationStopIndex = service.stops.size() - 1;
        int originStopIndex = -1;

        // The destination stop only counts once it comes after the origin stop
        for (int i = 0; i <= service.stops.size() - 1; i++) {
            final StopEvent event = service.stops.get(i);

            // Only the first match is kept, so a service that calls twice at the origin station
            // uses the earlier call.
            if (matchesStation(event, leg.origin.stationCode) && originStopIndex == -1) {
                originStopIndex = i;
            }

            // Example: with stops A, B, C, A, origin B and destination A, the A at index 0 is
            // skipped, the origin becomes 1 and the destination becomes 3.
            if (matchesStation(event, leg.destination.stationCode) && isValidRange(originStopIndex, i)) {
                destinationStopIndex = i;
                break;
            }
        }

        // With no origin match, the segment's times and header stay as they were.
        if (originStopIndex == -1) {
            if (segment.isTrainLeg) {
                showNoStopsError(segment);
            }
            return;
        }
        // The origin supplies the departure times and the destination supplies the arrival times.
        // Any field missing in the stop keeps the planned value.
        applyDeparture(segment, service.stops.get(originStopIndex));
        applyArrival(segment, service.stops.get(destinationStopIndex));
        segment.showHeader = true;

        // Only a non-empty destination name sets the train-to header text; otherwise any earlier
        // value stays.
        if (!isEmpty(service.destinationStationName)) {
            segment.transportDestination = stringResources.formatString(R.string.ui_journeyTracker_segment_header_trainTo,
                    Collections.singletonMap("destinationStation", service.destinationStationName));
        }

        // A cancellation at any stop from the origin up to the destination hides the expanded view
        // and the header arrow.
        boolean isCancelledFound = hasCancelledSegmentBefore(service, originStopIndex, destinationStopIndex);
        // A cancelled leg drops its expanded model and stays collapsed, so there is nothing to
        // open.
        if (isCancelledFound) {
            String cancellationNotice = stringResources.formatString(R.string.ui_journeyTracker_segment_cancelledSegment,
                    Collections.singletonMap("train_desc", leg.trainCompleteName));
            segment.cancellationNotice = cancellationNotice;
            segment.showHeaderArrow = false;
            segment.expandedLeg = null;
            segment.isExpanded = false;
        } else {
            // Auto-expands when this is the only segment, or when the first service stop's time is
            // today and this segment's arrival time has already passed.
            if (singleSegment || isFirstLegDelayed(service, segment)) {
                segment.isExpanded = true;
            }

            segment.cancellationNotice = null;
            // The expanded model covers the origin-to-destination index range, and the arrow shows
            // only when a model was produced.
            segment.expandedLeg = expandedLegBuilder.createModel(service, originStopIndex, destinationStopIndex, leg.trainCompleteName, leg.getDetailedBrandLogo());
            segment.showHeaderArrow = segment.expandedLeg != null;
        }

        // Example: origin at index 2 and destination at 6 gives 4. When the origin is the last
        // stop, both indices are equal and the count is 0.
        int stopsCount = abs(destinationStopIndex - originStopIndex);
        segment.collapsedLeg = collapsedLegBuilder.buildCollapsedLeg(segment, service.stops.get(originStopIndex), service.stops.get(destinationStopIndex), stopsCount, segment.cancellationNotice != null, displayDate);
        // Runs after this segment's times and summary have been updated.
        changeInfoBuilder.updateChangeAt(segments, legIndex);
    }

    private boolean hasCancelledSegmentBefore(TripServiceDomain service, int originStopIndex, int destinationStopIndex) {
        boolean hasCancelledSegment = false;
        // StopEvent.arrival holds the stop's departure time and StopEvent.departure its arrival
        // time (see RealTimeMapper.map). Stops between the origin and the destination are checked
        // for both. The origin itself is checked only for its departure, and the destination only
        // for its arrival, since those don't affect this leg.
        for (int i = originStopIndex; i < destinationStopIndex; i++) {
            final StopEvent stopEvent = service.stops.get(i);
            if ((stopEvent.arrival != null && isCancelled(stopEvent.arrival))
                    || (i > originStopIndex && stopEvent.departure != null && isCancelled(stopEvent.departure))) {
                hasCancelledSegment = true;
                break;
            }
        }

        // Example: origin 1 and destination 3 check the arrival field of stop 1, both fields of
        // stop 2, and here the departure field of stop 3.
        if (!hasCancelledSegment) {
            if (service.stops.get(destinationStopIndex).departure != null && isCancelled(service.stops.get(destinationStopIndex).departure)) {
                hasCancelledSegment = true;
            }
        }

        return hasCancelledSegment;
    }

    private boolean isFirstLegDelayed(TripServiceDomain service, JourneySegmentModel segment) {
        // Looks at the service's first stop, not at the leg's origin stop.
        return isDelayed(service.stops.get(0)) && isArrivalInPast(segment);
    }

    private boolean isArrivalInPast(JourneySegmentModel segment) {
        // A null best arrival time counts as not past.
        return segment.getBestArrivalTime() != null && dateChecker.isInPast(segment.getBestArrivalTime());
    }

    private boolean isDelayed(StopEvent stopEvent) {
        // Despite the name, this only checks that the stop's arrival-field time falls on today.
        return stopEvent.arrival != null && stopEvent.arrival.time != null && dateChecker.isToday(stopEvent.arrival.time);
    }

    private boolean isCancelled(StopTime time) {
        return time.isCancelled();
    }

    private boolean matchesStation(StopEvent stop, String stationCode) {
        // Case-insensitive, so "abc" matches "ABC".
        return stop.stationCode.equalsIgnoreCase(stationCode);
    }

    private boolean isValidRange(int departureStopIndex, int arrivalStopIndex) {
        // True only when an origin has been found and the candidate index comes strictly after it.
        return departureStopIndex > -1 && arrivalStopIndex > departureStopIndex;
    }

    private void applyDeparture(JourneySegmentModel segment, StopEvent originStop) {
        if (originStop.arrival != null) {
            if (originStop.arrival.hasStatus()) {
                // The realtime time is taken only when status detail exists, and the scheduled
                // time only when it is non-null.
                segment.departureRealTime = originStop.arrival.detail.status.time;
            }

            if (originStop.arrival.time != null) {
                segment.departureScheduledTime = originStop.arrival.time;
            }
        }
    }

    private void applyArrival(JourneySegmentModel segment, StopEvent destinationStop) {
        if (destinationStop.departure != null) {
            if (destinationStop.departure.hasStatus()) {
                segment.arrivalRealTime = destinationStop.departure.detail.status.time;
            }

            if (destinationStop.departure.time != null) {
                segment.arrivalScheduledTime = destinationStop.departure.time;
            }
        }
    }

    private String buildDurationAndChangesText(JourneyTrackerDomain journey) {
        // The changes label is built first and is returned alone when there is no scheduled
        // arrival to derive a duration from.
        String changesTranslation = changesLabelFormatter.getChangesText(journey.legs.size());

        if (journey.scheduledArrivalTime != null) {
            // The total duration in minutes is formatted and combined with the changes label in
            // one template.
            String duration = dateFormatter.formatTime(journey.getTotalDurationInMinutes());
            Map<String, Object> params = new HashMap<>();
            params.put("duration", duration);
            params.put("numberOfChanges", changesTranslation);

            return stringResources.formatString(R.string.ui_journeyTracker_durationAndChanges, params);
        }

        return changesTranslation;
    }

}
