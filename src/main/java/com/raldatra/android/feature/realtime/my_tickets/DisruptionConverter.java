/*
 * Turns the departure and arrival real-time entries of one ticket into a SegmentRealTime record,
 * or into null when there is nothing to report. buildDisruption is the only public entry point. It
 * first drops entries that are not significant, then classifies the remaining pair with
 * toDisruptionType. It then fills each side's delay and platform through computeDelayDuration and
 * hasMessage. The class holds no state, so one instance can serve every ticket.
 */
package com.raldatra.android.feature.realtime.my_tickets;

import android.text.TextUtils;

import com.raldatra.android.feature.realtime.RealTimeFlag;
import com.raldatra.android.feature.realtime.RealTimeInfo;
import com.raldatra.android.http.model.SegmentRealTime;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.util.date.ZonedInstant;

public class DisruptionConverter {

    /**
     * True when at least one side is significant; buildDisruption relies on this so that
     * toDisruptionType never receives two null sides.
     */
    private boolean hasDisruption(RealTimeInfo departureRealTime, RealTimeInfo arrivalRealTime) {
        return isSignificant(departureRealTime) || isSignificant(arrivalRealTime);
    }

    /**
     * Null entries, and DELAYED entries that have no real time, count as not significant.
     */
    private boolean isSignificant(RealTimeInfo realTime) {
        return realTime != null && isReportable(realTime);
    }

    /**
     * The digest is copied into the record, so a ticket with a null or empty digest gets no record
     * at all.
     */
    private boolean hasPnr(TrainSegment track) {
        return track != null && !TextUtils.isEmpty(track.digest);
    }

    private boolean isOnTime(RealTimeInfo realTime) {
        return realTime != null && realTime.isOnTime();
    }

    private boolean isDelayed(RealTimeInfo realTime) {
        return realTime != null && realTime.isDelayed();
    }

    private boolean isCancelled(RealTimeInfo realTime) {
        return realTime != null && realTime.isCancelled();
    }

    /**
     * True when either side was dropped as insignificant or was never supplied.
     */
    private boolean isMissingTime(RealTimeInfo departureRealTime, RealTimeInfo arrivalRealTime) {
        return departureRealTime == null || arrivalRealTime == null;
    }

    private boolean bothOnTime(RealTimeInfo departureRealTime, RealTimeInfo arrivalRealTime) {
        return isOnTime(departureRealTime) && isOnTime(arrivalRealTime);
    }

    private boolean isDelayedEither(RealTimeInfo departureRealTime, RealTimeInfo arrivalRealTime) {
        return isDelayed(departureRealTime) || isDelayed(arrivalRealTime);
    }

    private boolean isCancelledEither(RealTimeInfo departureRealTime, RealTimeInfo arrivalRealTime) {
        return isCancelled(departureRealTime) || isCancelled(arrivalRealTime);
    }

    /**
     * Checks the platform field only; a null or empty platform leaves the record's platform unset.
     */
    private boolean hasMessage(RealTimeInfo realTime) {
        return realTime != null && !TextUtils.isEmpty(realTime.platform);
    }

    /**
     * Real time minus scheduled time, in whatever unit ZonedInstant.minus returns; realTime is
     * dereferenced, so the entry passed in must have it set.
     */
    private long computeDelay(RealTimeInfo departureRealTime, ZonedInstant departureDate) {
        return departureRealTime.realTime.minus(departureDate);
    }

    /**
     * Checks run in priority order, so a cancellation on either side outranks a delay, and a delay
     * outranks on time. Example: the departure was dropped as a DELAYED entry without real time
     * and the arrival is on time. There is no cancellation, no delay and not both on time, but one
     * side is missing and the other is on time, so the result is ON_TIME. A side that is present
     * but for which none of isCancelled, isDelayed or isOnTime holds falls through and throws.
     */
    private SegmentRealTime.DisruptionType toDisruptionType(RealTimeInfo departureRealTime, RealTimeInfo arrivalRealTime) {
        SegmentRealTime.DisruptionType disruptionType = null;
        if (isCancelledEither(departureRealTime, arrivalRealTime)) {
            disruptionType = SegmentRealTime.DisruptionType.CANCELLATION;
        } else if (isDelayedEither(departureRealTime, arrivalRealTime)) {
            disruptionType = SegmentRealTime.DisruptionType.DELAY;
        } else if (bothOnTime(departureRealTime, arrivalRealTime)) {
            disruptionType = SegmentRealTime.DisruptionType.ON_TIME;
        } else if (isMissingTime(departureRealTime, arrivalRealTime)) {
            if (isOnTime(departureRealTime) || isOnTime(arrivalRealTime)) {
                disruptionType = SegmentRealTime.DisruptionType.ON_TIME;
            }
        }
        // An unclassifiable pair aborts the conversion; inside DisruptionStoreWriter this
        // exception ends the whole save with an error.
        if (disruptionType == null) {
            throw new IllegalStateException("Cannot convert to disruptionType. departureRealTime = " + departureRealTime + ", arrivalRealTime = " + arrivalRealTime);
        }
        return disruptionType;
    }

    private boolean isReportable(RealTimeInfo realTime) {
        // A delay is only reportable once its real time is known
        return realTime.flag != RealTimeFlag.DELAYED || realTime.realTime != null;
    }

    /**
     * Returns null for a missing or cancelled side and for one that is neither delayed nor on
     * time, 0 for on time, and the measured delay otherwise. Null therefore means no delay figure,
     * not zero delay.
     */
    private Long computeDelayDuration(RealTimeInfo realTime, ZonedInstant time) {
        Long delay = null;
        if (realTime != null && !realTime.isCancelled()) {
            if (realTime.isDelayed()) {
                delay = computeDelay(realTime, time);
            } else if (realTime.isOnTime()) {
                delay = 0L;
            }
        }
        return delay;
    }

    public SegmentRealTime buildDisruption(RealTimeInfo departureRealTime, RealTimeInfo arrivalRealTime, TrainSegment track) {
        SegmentRealTime disruption = null;
        // Yields null when the ticket has no digest or neither side is significant.
        if (hasPnr(track) && hasDisruption(departureRealTime, arrivalRealTime)) {
            // Clearing insignificant sides makes them yield a null delay and no platform, and lets
            // toDisruptionType treat them as missing.
            if (!isSignificant(departureRealTime)) {
                departureRealTime = null;
            }
            if (!isSignificant(arrivalRealTime)) {
                arrivalRealTime = null;
            }
            disruption = new SegmentRealTime();
            disruption.digest = track.digest;
            disruption.disruptionType = toDisruptionType(departureRealTime, arrivalRealTime);
            disruption.departureDelay = computeDelayDuration(departureRealTime, track.departureDate);
            if (hasMessage(departureRealTime)) {
                disruption.departurePlatform = departureRealTime.platform;
            }
            disruption.arrivalDelay = computeDelayDuration(arrivalRealTime, track.arrivalDate);
            if (hasMessage(arrivalRealTime)) {
                disruption.arrivalPlatform = arrivalRealTime.platform;
            }
        }
        return disruption;
    }
}
