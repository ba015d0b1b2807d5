package com.raldatra.android.feature.realtime.booking_flow;

import com.raldatra.android.feature.realtime.StationInfo;
import com.raldatra.android.http.model.TrainSegment;

import java.util.Collection;
import java.util.List;

import rx.Single;

/**
 * Derives the legs to query for real-time data from search result segments.
 */
public interface LegSource {
    Single<List<StationInfo>> loadLegs(Collection<TrainSegment> segments);
}
