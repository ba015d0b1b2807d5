/*
 * Builds and refreshes the display model for one collapsed journey leg. The model holds station
 * names, scheduled times, a duration or stops label, platform labels, departure and arrival status
 * text with colors, three timeline drawables and a train-icon flag. toCollapsedSegment creates a
 * fresh model from a domain leg using scheduled times only. buildCollapsedLeg instead mutates the
 * model already held by a JourneySegmentModel, using its best times and live stop events, and
 * refreshDrawables reapplies only the timeline. All three go through updateDrawables, which picks
 * a live-progress set for train legs of a supported carrier and a simpler past-or-future set
 * otherwise, both judged against the injected ZonedClock.
 */
package com.raldatra.android.feature.journey_tracker.segment.segment_collapsed;

import com.raldatra.android.R;
import com.raldatra.android.feature.journey_tracker.JourneyTrackerEligibility;
import com.raldatra.android.feature.journey_tracker.domain.JourneyLegDomain;
import com.raldatra.android.feature.journey_tracker.domain.StopEvent;
import com.raldatra.android.feature.journey_tracker.domain.StopInfoDomain;
import com.raldatra.android.feature.journey_tracker.domain.StopTime;
import com.raldatra.android.feature.journey_tracker.segment.JourneySegmentModel;
import com.raldatra.android.http.model.TransportType;
import com.raldatra.android.lang.StringUtils;
import com.raldatra.android.util.color_resource.ColorResolver;
import com.raldatra.android.util.date.DateFormatter;
import com.raldatra.android.util.date.ZonedClock;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.string_resource.StringResolver;

import java.util.Collections;

public class CollapsedSegmentMapper {

    private final StringResolver stringResources;
    private final ColorResolver colorResources;
    private final DateFormatter dateFormatter;
    /**
     * Clock used for every past/future decision, so status colors and drawables depend on when the
     * mapping runs.
     */
    private final ZonedClock timeHelper;
    /**
     * Decides which carriers get the live-progress timeline; see isTrainWithKnownCarrier.
     */
    private final JourneyTrackerEligibility carrierConfig;
    private final SegmentDurationFormatter segmentInfoFormatter;

    public CollapsedSegmentMapper(StringResolver stringResources,
                                  ColorResolver colorResources,
                                  DateFormatter dateFormatter,
                                  ZonedClock timeHelper,
                                  JourneyTrackerEligibility carrierConfig,
                                  SegmentDurationFormatter segmentInfoFormatter) {
        this.stringResources = stringResources;
        this.colorResources = colorResources;
        this.dateFormatter = dateFormatter;
        this.timeHelper = timeHelper;
        this.carrierConfig = carrierConfig;
        this.segmentInfoFormatter = segmentInfoFormatter;
    }

    /**
     * Creates a new model from scheduled times only; no live status, platform or cancel flag is
     * set. leg.origin and leg.destination must be non-null, and the origin time is formatted
     * without a null check. When the destination time is null, segmentInfo and
     * destinationScheduledTime stay unset.
     */
    public CollapsedSegmentModel toCollapsedSegment(JourneyLegDomain leg) {
        CollapsedSegmentModel collapsedSegment = new CollapsedSegmentModel();

        // Calculating the journey duration
        ZonedInstant departure = leg.origin.scheduledTime;
        ZonedInstant destinationInstant = leg.destination.scheduledTime;

        // The duration label needs both ends, so it is skipped without an arrival time; the train
        // flag is passed on to the formatter.
        if (destinationInstant != null) {
            final boolean isTrain = isTrainWithKnownCarrier(leg);
            collapsedSegment.segmentInfo = segmentInfoFormatter.formatDurationLabel(departure, destinationInstant, isTrain);
        }

        StopInfoDomain origin = leg.origin;
        collapsedSegment.originStation = origin.stationName;
        ZonedInstant departureInstant = origin.scheduledTime;
        collapsedSegment.departureScheduledTime = dateFormatter.formatDate(departureInstant);

        String trainCompleteName = leg.trainCompleteName;
        // A missing train name becomes an empty string, so serviceNumber is never null from this
        // path.
        collapsedSegment.serviceNumber = trainCompleteName == null ? "" : trainCompleteName;
        collapsedSegment.serviceProviderIcon = leg.getDetailedBrandLogo();

        StopInfoDomain destination = leg.destination;
        collapsedSegment.destinationStation = destination.stationName;
        ZonedInstant arrivalInstant = destination.scheduledTime;
        if (arrivalInstant != null) {
            collapsedSegment.destinationScheduledTime = dateFormatter.formatDate(arrivalInstant);
        }

        // Updating the timeline drawable
        updateDrawables(collapsedSegment, leg.origin.scheduledTime, leg.destination.scheduledTime, isTrainWithKnownCarrier(leg));

        return collapsedSegment;
    }

    /**
     * Does not create a model: it mutates and returns segment.collapsedLeg, so callers holding the
     * segment see the changes. Steps run in order: drawables, statuses, stops label, platforms,
     * destination, cancel flag. Both stop events must be non-null, because the status step
     * dereferences them unconditionally. The departure side reads firstLegEvent.arrival and the
     * arrival side reads destinationStopEvent.departure.
     */
    public CollapsedSegmentModel buildCollapsedLeg(JourneySegmentModel segment,
                                                   StopEvent firstLegEvent,
                                                   StopEvent destinationStopEvent,
                                                   int stopCount,
                                                   boolean isCancelled,
                                                   boolean includeDestination) {
        // Same instance as the segment's field, so values not overwritten below keep what an
        // earlier mapping left.
        CollapsedSegmentModel collapsedLeg = segment.collapsedLeg;

        // Updating the drawable, depending on the leg type
        updateDrawables(collapsedLeg, segment.getBestDepartureTime(), segment.getBestArrivalTime(), segment.isTrainLeg);

        // Updating the arrival and departure status, if needed
        updateStatuses(segment, firstLegEvent, destinationStopEvent);

        // Updating the segment duration & following stops
        collapsedLeg.segmentInfo = segmentInfoFormatter.formatStopsLabel(segment.getBestDepartureTime(), segment.getBestArrivalTime(), stopCount);

        // Updating the departure and arrival platforms, if any
        if (segment.isTrainLeg) {
            // Platforms are written only when the StopTime has a detail and a status. Otherwise
            // the previous platform text on the reused model stays as it was.
            StopTime departureEvent = firstLegEvent.arrival;
            if (departureEvent != null && hasStopEvent(departureEvent)) {
                // An empty status label still yields a platform string, because formatPlatform
                // substitutes an em dash.
                collapsedLeg.departurePlatform = formatPlatform(firstLegEvent.arrival.detail.status.label);
            }

            StopTime arrivalEvent = destinationStopEvent.departure;
            if (arrivalEvent != null && hasStopEvent(arrivalEvent)) {
                collapsedLeg.destinationPlatform = formatPlatform(destinationStopEvent.departure.detail.status.label);
            }
        }

        // Updating the destination station and arrival scheduled time, if relevant
        if (includeDestination) {
            // With includeDestination false, the destination name and time keep their earlier
            // values.
            collapsedLeg.destinationStation = destinationStopEvent.stationName;
            StopTime currentEvent = destinationStopEvent.departure;
            if (currentEvent != null) {
                // The arrival time shown is the departure StopTime's time; a null time leaves the
                // old value.
                ZonedInstant destinationArrival = currentEvent.time;
                if (destinationArrival != null) {
                    collapsedLeg.destinationScheduledTime = dateFormatter.formatDate(destinationArrival);
                }
            }
        }

        // Overwritten on every call, so a leg that is no longer cancelled is cleared too.
        collapsedLeg.isCancelled = isCancelled;

        return collapsedLeg;
    }

    /**
     * Recomputes only the three drawables and showTrainIcon on the given model and returns that
     * same instance.
     */
    public CollapsedSegmentModel refreshDrawables(CollapsedSegmentModel updated,
                                                  ZonedInstant departure,
                                                  ZonedInstant arrival,
                                                  boolean isTrainWithKnownCarrier) {
        updateDrawables(updated, departure, arrival, isTrainWithKnownCarrier);
        return updated;
    }

    /**
     * Guards the detail.status chain so callers can dereference status without a null check.
     */
    private boolean hasStopEvent(StopTime stopTime) {
        return stopTime != null && stopTime.detail != null &&
                stopTime.detail.status != null;
    }


    /**
     * Each side's "already happened" flag comes from the segment's best time. It only changes the
     * color of a Delayed or Early status.
     */
    private void updateStatuses(JourneySegmentModel segment,
                                StopEvent firstLegEvent,
                                StopEvent destinationStopEvent) {
        updateDepartureStatus(segment, firstLegEvent, timeHelper.isInPast(segment.getBestDepartureTime()));
        updateArrivalStatus(segment, destinationStopEvent, timeHelper.isInPast(segment.getBestArrivalTime()));
    }

    /**
     * An Actual status shows the on-time text in slate. Delayed or Early shows the formatted real
     * time, storm once departed, coral before. Any other value or a missing status nulls the text
     * but leaves the previous color. Example: a Delayed status with its best departure in the past
     * gives the real time in tl_storm.
     */
    void updateDepartureStatus(JourneySegmentModel segment,
                               StopEvent firstLegEvent,
                               boolean hasDeparted) {
        if (hasStatus(firstLegEvent.arrival)) {
            switch (firstLegEvent.arrival.detail.status.delayStatus) {
                case Actual:
                    setOnTimeDeparture(segment.collapsedLeg);
                    break;
                case Delayed:
                case Early:
                    setDelayedDepartureStatus(segment.collapsedLeg, firstLegEvent, hasDeparted);
                    break;
                default:
                    segment.collapsedLeg.departureStatus = null;
                    break;
            }
        } else {
            segment.collapsedLeg.departureStatus = null;
        }
    }

    /**
     * Mirrors updateDepartureStatus for the arrival fields, reading the destination event's
     * departure StopTime.
     */
    void updateArrivalStatus(JourneySegmentModel segment,
                             StopEvent destinationStopEvent,
                             boolean hasArrived) {
        if (hasStatus(destinationStopEvent.departure)) {
            switch (destinationStopEvent.departure.detail.status.delayStatus) {
                case Actual:
                    setOnTimeArrival(segment.collapsedLeg);
                    break;
                case Delayed:
                case Early:
                    setDelayedArrivalStatus(segment.collapsedLeg, destinationStopEvent, hasArrived);
                    break;
                default:
                    segment.collapsedLeg.arrivalStatus = null;
                    break;
            }
        } else {
            segment.collapsedLeg.arrivalStatus = null;
        }
    }

    /**
     * Also requires a non-null delayStatus, so the switch never runs on null.
     */
    private boolean hasStatus(StopTime stopTime) {
        return hasStopEvent(stopTime) &&
                stopTime.detail.status.delayStatus != null;
    }

    /**
     * An empty label (per StringUtils.isEmpty) becomes an em dash, so the template's "platform"
     * placeholder always receives a value.
     */
    private String formatPlatform(String platform) {
        if (StringUtils.isEmpty(platform)) {
            platform = "\u2014";
        }
        return stringResources.formatString(R.string.ui_search_results_platform, Collections.singletonMap("platform", platform));
    }

    private void setDelayedArrivalStatus(CollapsedSegmentModel collapsedLeg,
                                         StopEvent destinationStopEvent,
                                         boolean hasArrived) {
        // status.time is the real time shown in place of the scheduled one; it is passed to
        // formatDate without a null check.
        ZonedInstant realDepartureForFirstLeg = destinationStopEvent.departure.detail.status.time;
        collapsedLeg.arrivalStatus = dateFormatter.formatDate(realDepartureForFirstLeg);
        collapsedLeg.arrivalStatusColor = hasArrived ? colorResources.getColor(R.color.tl_storm) : colorResources.getColor(R.color.tl_coral);
    }

    private void setOnTimeArrival(CollapsedSegmentModel collapsedLeg) {
        collapsedLeg.arrivalStatus = stringResources.getString(R.string.ui_search_results_onTime);
        collapsedLeg.arrivalStatusColor = colorResources.getColor(R.color.tl_slate);
    }

    private void setDelayedDepartureStatus(CollapsedSegmentModel collapsedLeg,
                                           StopEvent firstLegEvent,
                                           boolean hasDeparted) {
        ZonedInstant realDepartureForFirstLeg = firstLegEvent.arrival.detail.status.time;
        collapsedLeg.departureStatus = dateFormatter.formatDate(realDepartureForFirstLeg);
        collapsedLeg.departureStatusColor = hasDeparted ? colorResources.getColor(R.color.tl_storm) : colorResources.getColor(R.color.tl_coral);
    }

    private void setOnTimeDeparture(CollapsedSegmentModel collapsedLeg) {
        collapsedLeg.departureStatus = stringResources.getString(R.string.ui_search_results_onTime);
        collapsedLeg.departureStatusColor = colorResources.getColor(R.color.tl_slate);
    }

    /**
     * Only train legs of a supported carrier get the three-state in-progress timeline with the
     * moving train icon; every other leg uses the two-state station set.
     */
    private void updateDrawables(CollapsedSegmentModel collapsedSegment, ZonedInstant departureInstant, ZonedInstant arrivalInstant, boolean isTrainWithKnownCarrier) {
        if (isTrainWithKnownCarrier) {
            setInProgressDrawables(collapsedSegment, departureInstant, arrivalInstant);
        } else {
            setStationDrawables(collapsedSegment, arrivalInstant);
        }
    }

    /**
     * Three states come from the clock. Before departure nothing is visited. After departure with
     * arrival still ahead, the origin is visited and the train icon shows. After both, everything
     * is visited.
     */
    private void setInProgressDrawables(CollapsedSegmentModel collapsedSegment, ZonedInstant departureInstant, ZonedInstant arrivalInstant) {
        boolean hasLegStarted = timeHelper.isInPast(departureInstant);

        if (hasLegStarted) {// started
            collapsedSegment.originStationDrawable = R.drawable.live_progress_train_start_visited;
            // A null arrival after departure counts as completed, so the train icon is hidden.
            if (arrivalInstant != null && timeHelper.isInFuture(arrivalInstant)) {
                //in progress
                collapsedSegment.stationsConnectionDrawable = R.drawable.live_progress_pass_through_at_station;
                collapsedSegment.destinationStationDrawable = R.drawable.live_progress_train_end;
                collapsedSegment.showTrainIcon = true;
            } else {
                // completed
                collapsedSegment.stationsConnectionDrawable = R.drawable.live_progress_pass_through_visited;
                collapsedSegment.destinationStationDrawable = R.drawable.live_progress_train_end_visited;
                collapsedSegment.showTrainIcon = false;
            }
        } else {
            // not started
            collapsedSegment.originStationDrawable = R.drawable.live_progress_train_start;
            collapsedSegment.stationsConnectionDrawable = R.drawable.live_progress_pass_through;
            collapsedSegment.destinationStationDrawable = R.drawable.live_progress_train_end;
            collapsedSegment.showTrainIcon = false;
        }
    }

    /**
     * Only the arrival time matters here: until it passes the whole timeline looks not started,
     * after it everything is visited. The train icon is always off.
     */
    private void setStationDrawables(CollapsedSegmentModel collapsedSegment, ZonedInstant arrivalInstant) {
        if (timeHelper.isInFuture(arrivalInstant)) {
            //not started
            collapsedSegment.originStationDrawable = R.drawable.live_progress_train_start;
            collapsedSegment.stationsConnectionDrawable = R.drawable.live_progress_pass_through;
            collapsedSegment.destinationStationDrawable = R.drawable.live_progress_train_end;
        } else {
            // completed
            collapsedSegment.originStationDrawable = R.drawable.live_progress_train_start_visited;
            collapsedSegment.stationsConnectionDrawable = R.drawable.live_progress_pass_through_visited;
            collapsedSegment.destinationStationDrawable = R.drawable.live_progress_train_end_visited;
        }
        collapsedSegment.showTrainIcon = false;
    }

    /**
     * Requires all of: transport TRAIN, a non-null carrier, and that carrier accepted by
     * carrierConfig.
     */
    private boolean isTrainWithKnownCarrier(JourneyLegDomain leg) {
        return isTrain(leg) && leg.carrier != null &&
                carrierConfig.isCarrierSupported(leg.carrier);
    }

    private boolean isTrain(JourneyLegDomain leg) {
        return leg.transportationMean == TransportType.TRAIN;
    }
}
