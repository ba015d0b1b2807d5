/*
 * Turns a train segment's disruption record into a RealTimeInfo for either its arrival side or its
 * departure side. Each public method first requires a disruption with a non-null delay on that
 * side. It then derives the flag with resolveFlag and the real time with resolveTime, and filters
 * the result through isRelevant. A null result means there is nothing to show.
 */
package com.raldatra.android.feature.realtime;

import androidx.annotation.Nullable;

import com.raldatra.android.http.model.SegmentRealTime;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.util.date.ZonedInstant;

public final class RealTimeFactory {

    /**
     * Returns null when the segment is null, has no disruption, has no arrival delay, or the built
     * info is filtered out. The disruption message is always null here.
     */
    public static RealTimeInfo arrivalRealTime(@Nullable TrainSegment segment, ZonedInstant delayTime) {
        // Arrival info reads the arrival-side delay, platform and station, and is only built
        // when an arrival delay exists.
        if (segment != null && segment.hasDisruption() && hasArrival(segment.disruption)) {
            RealTimeFlag flag = resolveFlag(segment.disruption.disruptionType, segment.disruption.arrivalDelay);
            ZonedInstant realTime = resolveTime(segment.arrivalDate, delayTime, segment.disruption.arrivalDelay);
            RealTimeInfo info = new RealTimeInfo(segment.arrivalStationId, realTime, flag, null, segment.disruption.arrivalPlatform);
            return isRelevant(info) ? info : null;
        }

        return null;
    }

    public static RealTimeInfo departureRealTime(@Nullable TrainSegment segment, ZonedInstant delayTime) {
        // Departure info reads the departure-side fields, mirroring arrivalRealTime.
        if (segment != null && segment.hasDisruption() && hasDeparture(segment.disruption)) {
            RealTimeFlag flag = resolveFlag(segment.disruption.disruptionType, segment.disruption.departureDelay);
            ZonedInstant realTime = resolveTime(segment.departureDate, delayTime, segment.disruption.departureDelay);
            RealTimeInfo info = new RealTimeInfo(segment.departureStationId, realTime, flag, null, segment.disruption.departurePlatform);
            return isRelevant(info) ? info : null;
        }

        return null;
    }

    /**
     * Cancellation wins over any delay. Otherwise a non-zero delay gives DELAYED and a zero delay
     * gives ON_TIME, so a DELAY type with delay 0 is reported on time. Only a null delay falls
     * back to the type.
     */
    private static RealTimeFlag resolveFlag(SegmentRealTime.DisruptionType disruptionType, Long delay) {
        if (disruptionType == SegmentRealTime.DisruptionType.CANCELLATION) {
            return RealTimeFlag.CANCELLED;
        }

        if (delay != null && delay != 0) {
            return RealTimeFlag.DELAYED;
        } else if (delay != null && delay == 0) {
            return RealTimeFlag.ON_TIME;
        }

        return toFlagFromType(disruptionType);
    }

    /**
     * An explicit delayTime overrides the computed shift. Otherwise the delay in milliseconds is
     * added to the scheduled time, keeping its offset: scheduled millis 1,000,000 with delay
     * 300,000 gives 1,300,000.
     */
    private static ZonedInstant resolveTime(ZonedInstant scheduledTime,
                                            @Nullable ZonedInstant delayTime,
                                            @Nullable Long delayMillis) {
        return delayTime == null ? shiftTime(delayMillis, scheduledTime) : delayTime;
    }

    private static boolean hasArrival(SegmentRealTime segmentRealTime) {
        return segmentRealTime.arrivalDelay != null;
    }

    private static boolean hasDeparture(SegmentRealTime segmentRealTime) {
        return segmentRealTime.departureDelay != null;
    }

    /**
     * Any type outside the three cases throws IllegalStateException, and a null type throws
     * NullPointerException at the switch.
     */
    private static RealTimeFlag toFlagFromType(SegmentRealTime.DisruptionType disruptionType) {
        switch (disruptionType) {
            case ON_TIME:
                return RealTimeFlag.ON_TIME;
            case CANCELLATION:
                return RealTimeFlag.CANCELLED;
            case DELAY:
                return RealTimeFlag.DELAYED;
        }
        throw new IllegalStateException("Cannot convert to RealTimeFlag, disruptionType = " + disruptionType);
    }

    private static boolean isRelevant(RealTimeInfo realTimeInfo) {
        // We don't show cancellations
        if (realTimeInfo.isCancelled()) {
            return false;
        }

        // We don't show delays whose real time is the zero instant
        if (realTimeInfo.isDelayed() && realTimeInfo.realTime.millis == 0) {
            return false;
        }

        return true;
    }

    /**
     * Unboxes delay, so it must be non-null. The public methods only reach here after hasArrival
     * or hasDeparture has checked that.
     */
    private static ZonedInstant shiftTime(Long delay, ZonedInstant scheduledTime) {
        long realOffset = scheduledTime.millis + delay;
        return ZonedInstant.of(realOffset, scheduledTime.offset);
    }
}
