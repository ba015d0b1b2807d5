/*
 * Abstraction for loading a disruption-based RealTimeWindow for given legs, emitted once as an
 * RxJava Single.
 */
package com.raldatra.android.feature.realtime.api.disruption;

import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.feature.realtime.StationInfo;

import java.util.List;

import rx.Single;

public interface DisruptionSource {

    Single<RealTimeWindow> fetchDisruptions(List<StationInfo> legs);

}
