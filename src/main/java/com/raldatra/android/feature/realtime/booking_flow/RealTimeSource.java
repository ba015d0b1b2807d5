package com.raldatra.android.feature.realtime.booking_flow;

import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.http.model.TrainSegment;

import java.util.Collection;

import rx.Single;

/**
 * Supplies the real-time window for a collection of search result segments.
 */
public interface RealTimeSource {

    Single<RealTimeWindow> fetch(Collection<TrainSegment> segments);
}
