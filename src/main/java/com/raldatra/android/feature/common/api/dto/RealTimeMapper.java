/*
 * Converts calling-point DTOs into journey-tracker StopEvents. map builds one StopEvent per point
 * from two StopTimes. Each StopTime is made by mapStopEvent from the scheduled time and platform
 * plus a TimeDetail from mapRealTimeInfo, whose TimeStatus comes from mapStatus and mapState.
 * Missing nested objects become nulls or DelayStatus.None rather than errors.
 */
package com.raldatra.android.feature.common.api.dto;

import com.raldatra.android.feature.journey_tracker.domain.StopEvent;
import com.raldatra.android.feature.journey_tracker.domain.StopTime;
import com.raldatra.android.feature.journey_tracker.domain.TimeDetail;
import com.raldatra.android.feature.journey_tracker.domain.TimeStatus;
import com.raldatra.android.feature.journey_tracker.domain.TimeStatus.DelayStatus;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RealTimeMapper {

    /**
     * Filled once by the static block before any instance use; keys match exactly, case included,
     * so "Delayed" maps to DelayStatus.Delayed but "delayed" does not.
     */
    static final Map<String, DelayStatus> statesByName = new HashMap<>();


    static {
        statesByName.put("Estimate", DelayStatus.Estimate);
        statesByName.put("Actual", DelayStatus.Actual);
        statesByName.put("Early", DelayStatus.Early);
        statesByName.put("Delayed", DelayStatus.Delayed);
    }

    public List<StopEvent> mapAll(List<CallingPoint> points) {
        final List<StopEvent> result = new ArrayList<>();
        // Keeps input order, one StopEvent per calling point.
        for (CallingPoint p : points) {
            result.add(map(p));
        }
        return result;
    }

    private boolean hasArrived(CallingPoint point) {
        // Each link of the chain is checked so a point without real-time data reads as not arrived
        // instead of throwing.
        return point.arrival != null
                && point.arrival.realTime != null
                && point.arrival.realTime.serviceInfo != null
                && point.arrival.realTime.serviceInfo.hasArrived;
    }

    private boolean hasDeparted(CallingPoint point) {
        return point.departure != null
                && point.departure.realTime != null
                && point.departure.realTime.serviceInfo != null
                && point.departure.realTime.serviceInfo.hasDeparted;
    }

    public StopEvent map(CallingPoint point) {
        StopTime arrival = point.arrival == null ? null : mapStopEvent(point.arrival);
        StopTime departure = point.departure == null ? null : mapStopEvent(point.departure);
        // point.location must be non-null; a point without it throws NullPointerException here.
        String code = point.location.code;
        String name = point.location.location;
        boolean hasArrived = hasArrived(point);
        boolean hasDeparted = hasDeparted(point);
        // The constructor takes (arrival, departure, cancelled, skipped), so the departure lands in
        // StopEvent.arrival, the arrival in StopEvent.departure, and hasArrived/hasDeparted in
        // cancelled/skipped; readers of StopEvent depend on this.
        return new StopEvent(code, name, departure, arrival, hasArrived, hasDeparted);
    }

    StopTime mapStopEvent(CallingPoint.StopEvent event) {
        TimeDetail realTime = event.realTime == null ? null : mapRealTimeInfo(event.realTime);
        ZonedInstant scheduled = event.scheduled == null ? null : event.scheduled.scheduledTime;
        String scheduledPlatform = event.scheduled == null ? null : event.scheduled.scheduledPlatform;
        return new StopTime(realTime, scheduled, scheduledPlatform);
    }

    TimeDetail mapRealTimeInfo(CallingPoint.StopEvent.RealTimeInfo realTime) {
        TimeStatus time = mapStatus(realTime.serviceInfo, realTime.delayReason);
        // Cancellation is false unless the cancelled object exists and its flag is set, yet its
        // reason text is passed on even when the flag is false.
        boolean isCancelled = realTime.cancelled != null && realTime.cancelled.isCancelled;
        String reasonText = realTime.cancelled == null ? null : realTime.cancelled.reasonText;
        return new TimeDetail(time, isCancelled, reasonText);
    }

    TimeStatus mapStatus(CallingPoint.StopEvent.RealTimeInfo.ServiceInfo realtime,
                         CallingPoint.StopEvent.RealTimeInfo.DelayReason delayReason
    ) {
        if (realtime == null) {
            // Without service info the status still carries DelayStatus.None, and any delay reason
            // is dropped.
            return new TimeStatus(null, null, mapState(null), null);
        }

        return new TimeStatus(
                realtime.realTime,
                realtime.realTimePlatform,
                mapState(realtime.realTimeFlag),
                delayReason == null ? null : delayReason.reasonText
        );
    }

    TimeStatus.DelayStatus mapState(String state) {
        DelayStatus status = statesByName.get(state);
        // A null or unrecognised flag falls back to DelayStatus.None, so mapStatus never stores a
        // null state.
        if (status == null) {
            status = DelayStatus.None;
        }
        return status;
    }
}
