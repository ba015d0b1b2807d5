/*
 * Finds the real-time state of a train segment's arrival or departure stop inside a
 * RealTimeWindow. Both public methods run the same gates and return null for each of these: an
 * empty window, a segment outside the window, a missing or unsupported carrier, or a
 * transportation mean other than TRAIN. Past the gates, the service is looked up by train number
 * and scheduled departure, and no entry means ON_TIME with no time. Otherwise the stop events are
 * scanned for the station, and the first match's time is turned into a RealTimeInfo by toRealTime.
 */
package com.raldatra.android.feature.realtime;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.raldatra.android.feature.journey_tracker.CarrierWhitelist;
import com.raldatra.android.feature.journey_tracker.domain.StopEvent;
import com.raldatra.android.feature.journey_tracker.domain.StopTime;
import com.raldatra.android.feature.journey_tracker.domain.TimeStatus;
import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.TransportType;
import com.raldatra.android.util.date.ZonedInstant;

public class RealTimeResolver {

    /**
     * Decides which carriers get real-time lookups; segments from any other carrier resolve to
     * null.
     */
    private final CarrierWhitelist tracker;

    public RealTimeResolver(CarrierWhitelist tracker) {
        this.tracker = tracker;
    }

    public RealTimeInfo getArrival(RealTimeWindow realTimeWindow, TrainSegment segment) {
        // Null means the segment is out of scope. The ON_TIME results below mean it is in scope
        // but nothing was reported for it.
        if (RealTimeWindow.EMPTY.equals(realTimeWindow) || isIgnored(segment, realTimeWindow)) {
            return null;
        }

        Carrier carrier = segment.carrier;
        if (carrier == null || !tracker.isSupported(carrier)) {
            return null;
        }

        TransportType transportType = segment.transportationMean;
        if (transportType == null || transportType != TransportType.TRAIN) {
            return null;
        }

        // Both parts must equal a map key built the same way. The scheduled departure, not the
        // arrival, identifies the service even for arrival lookups.
        Pair<String, ZonedInstant> key = new Pair<>(segment.trainNumber, segment.departureDate);
        final ServiceRealTime serviceRealTime = realTimeWindow.journeyRealTimes.get(key);
        if (serviceRealTime == null) {
            return new RealTimeInfo(segment.arrivalStationId, null, RealTimeFlag.ON_TIME, null, null);
        }

        // Arrival info is resolved against the arrival station code, matching the station used
        // above.
        return resolveArrival(segment.arrivalStationId, serviceRealTime);
    }

    public RealTimeInfo getDeparture(RealTimeWindow realTimeWindow, TrainSegment segment) {
        if (RealTimeWindow.EMPTY.equals(realTimeWindow) || isIgnored(segment, realTimeWindow)) {
            return null;
        }

        Carrier carrier = segment.carrier;
        if (carrier == null || !tracker.isSupported(carrier)) {
            return null;
        }

        TransportType transportType = segment.transportationMean;
        if (transportType == null || transportType != TransportType.TRAIN) {
            return null;
        }

        Pair<String, ZonedInstant> key = new Pair<>(segment.trainNumber, segment.departureDate);
        final ServiceRealTime serviceRealTime = realTimeWindow.journeyRealTimes.get(key);
        // Departure info is resolved against the departure station code, mirroring getArrival.
        if (serviceRealTime == null) {
            return new RealTimeInfo(segment.departureStationId, null, RealTimeFlag.ON_TIME, null, null);
        }

        return resolveDeparture(segment.departureStationId, serviceRealTime);
    }

    /**
     * Only segments wholly outside the window are skipped, and any overlap keeps them; an arrival
     * exactly at from is kept. Example: a window of 08:00 to 12:00 keeps a 07:00 to 08:30 segment
     * and skips one from 06:00 to 07:30.
     */
    private static boolean isIgnored(TrainSegment segment, RealTimeWindow realTimeWindow) {
        return segment.arrivalDate.isBefore(realTimeWindow.from)
                || segment.departureDate.isAfter(realTimeWindow.to);
    }

    private static RealTimeInfo resolveArrival(String stationCode,
                                               ServiceRealTime serviceRealTime) {
        // Null and empty stop lists are handled alike, falling through to the on-time default.
        if (serviceRealTime.stopDisruptions != null && serviceRealTime.stopDisruptions.size() > 0) {
            // We only find the matching train stop disruption
            for (StopEvent stopDisruption : serviceRealTime.stopDisruptions) {
                // First matching stop wins; later entries for the same station are never read.
                // RealTimeMapper.map stores the stop's arrival in StopEvent.departure.
                if (stationCode.equals(stopDisruption.stationCode)) {
                    return toRealTime(stationCode, stopDisruption.departure);
                }
            }
        }

        // By default, we consider stops are on time
        return new RealTimeInfo(stationCode, null, RealTimeFlag.ON_TIME, null, null);
    }

    private static RealTimeInfo resolveDeparture(String stationCode,
                                                 ServiceRealTime serviceRealTime) {
        if (serviceRealTime.stopDisruptions != null && serviceRealTime.stopDisruptions.size() > 0) {
            // We only find the matching train stop disruption
            for (StopEvent stopDisruption : serviceRealTime.stopDisruptions) {
                // RealTimeMapper.map stores the stop's departure in StopEvent.arrival.
                if (stationCode.equals(stopDisruption.stationCode)) {
                    return toRealTime(stationCode, stopDisruption.arrival);
                }
            }
        }

        // By default, we consider stops are on time
        return new RealTimeInfo(stationCode, null, RealTimeFlag.ON_TIME, null, null);
    }

    /**
     * Any status other than null, Actual and Delayed yields a null flag, so the resulting info
     * reports none of cancelled, delayed or on time.
     */
    private static RealTimeFlag toRealTimeFlag(TimeStatus.DelayStatus delayStatus) {
        if (delayStatus == null || delayStatus == TimeStatus.DelayStatus.Actual) {
            return RealTimeFlag.ON_TIME;
        } else if (delayStatus == TimeStatus.DelayStatus.Delayed) {
            return RealTimeFlag.DELAYED;
        } else {
            return null;
        }
    }

    private static RealTimeInfo toRealTime(String stationCode,
                                           @Nullable StopTime stopTime) {
        if (stopTime != null) {

            // A cancelled stop time is reported with its cancellation reason as the message.
            if (stopTime.isCancelled()) {
                return new RealTimeInfo(
                        stationCode,
                        null,
                        RealTimeFlag.CANCELLED,
                        stopTime.detail.label,
                        stopTime.note);
            }

            // Only stops that are not cancelled reach this point, so a cancelled stop that also
            // has a status still reports CANCELLED with no time.
            if (stopTime.hasStatus()) {
                TimeStatus timeStatus = stopTime.detail.status;
                return new RealTimeInfo(
                        stationCode,
                        timeStatus.time,
                        toRealTimeFlag(timeStatus.delayStatus),
                        timeStatus.platform,
                        stopTime.note);
            }

            // A stop with neither a cancellation nor a status counts as on time but keeps its
            // note.
            return new RealTimeInfo(stationCode, null, RealTimeFlag.ON_TIME, null, stopTime.note);
        }

        // A matched stop event without this time is treated as on time.
        return new RealTimeInfo(stationCode, null, RealTimeFlag.ON_TIME, null, null);
    }

}
