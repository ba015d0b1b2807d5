/*
 * Builds a disruption request with one TrainRef per leg, in input order and without removing
 * duplicates.
 */
package com.raldatra.android.feature.realtime.api.disruption;

import com.raldatra.android.feature.realtime.StationInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DisruptionRequestBuilder {

    public DisruptionRequest buildRequest(List<StationInfo> infos) {
        List<TrainRef> trains = new ArrayList<>();
        for (StationInfo info : infos) {
            // The station list always holds exactly two entries, country code then time zone, and
            // cannot be modified.
            TrainRef ref = new TrainRef(info.code, info.name, Collections.<String>unmodifiableList(Arrays.asList(info.countryCode, info.timeZone)));
            trains.add(ref);
        }

        return new DisruptionRequest(trains);
    }
}
