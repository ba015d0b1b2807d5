/*
 * Turns a disruption response into a RealTimeWindow that covers the response period, keyed by
 * service uid and leg scheduled time. Each reported disruption is matched back to a requested leg,
 * and only matched disruptions make it into the window.
 */
package com.raldatra.android.feature.realtime.api.disruption;

import androidx.core.util.Pair;

import com.raldatra.android.feature.common.api.dto.RealTimeMapper;
import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.feature.realtime.ServiceRealTime;
import com.raldatra.android.feature.realtime.StationInfo;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func2;

public class DisruptionMapper implements Func2<DisruptionResponse, List<StationInfo>, RealTimeWindow> {

    private final RealTimeMapper converter;

    public DisruptionMapper(RealTimeMapper converter) {
        this.converter = converter;
    }

    @Override
    public RealTimeWindow call(DisruptionResponse response, List<StationInfo> legs) {

        // The response must carry a period; a missing one fails here before services are looked
        // at.
        DisruptionResponse.Period period = response.period;

        ZonedInstant fromTime = period.startTime;
        ZonedInstant maxTime = period.endTime;

        Map<Pair<String, ZonedInstant>, ServiceRealTime> disruptions;

        // Null or empty services still yield a window with the period bounds, just with no
        // entries.
        if (response.services == null || response.services.isEmpty()) {
            disruptions = Collections.emptyMap();
        } else {
            disruptions = buildDisruptionMap(response.services, legs);
        }

        return new RealTimeWindow(fromTime, maxTime, disruptions);
    }

    private Map<Pair<String, ZonedInstant>, ServiceRealTime> buildDisruptionMap(List<DisruptionResponse.ServiceDisruption> disruptions,
                                                                                List<StationInfo> legs) {

        Map<Pair<String, ZonedInstant>, ServiceRealTime> result = new HashMap<>();

        for (DisruptionResponse.ServiceDisruption disruption : disruptions) {
            StationInfo leg = this.findTrain(disruption.serviceUid, legs);

            // A disruption with no matching leg is dropped, and for a repeated uid the first
            // disruption is kept. For example, two entries for uid X that match the same leg give
            // one map entry, taken from the first.
            if (leg != null && !result.containsKey(new Pair<>(disruption.serviceUid, leg.scheduledTime))) {
                result.put(new Pair<>(disruption.serviceUid, leg.scheduledTime),
                        new ServiceRealTime(disruption.serviceUid,
                                disruption.serviceOperator,
                                disruption.serviceStatus,
                                disruption.serviceMessage,
                                converter.mapAll(disruption.stops)));
            }
        }

        return result;
    }

    /**
     * A linear scan that returns the first leg whose name equals the uid, so later legs with the
     * same name are never matched; leg names must be non-null.
     */
    private StationInfo findTrain(String serviceUid, List<StationInfo> legs) {
        for (int i = 0; i < legs.size(); ++i) {
            if (legs.get(i).name.equals(serviceUid)) {
                return legs.get(i);
            }
        }

        return null;
    }
}
