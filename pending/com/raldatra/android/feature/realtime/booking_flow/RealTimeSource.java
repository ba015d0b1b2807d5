package com.raldatra.android.feature.realtime.booking_flow;

import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.http.model.Segment;

import java.util.Collection;

import rx.Single;

/**
 * Supplies the real-time window for a collection of booked segments.
 */
public interface RealTimeSource {

    Single<RealTimeWindow> fetch(Collection<Segment> segments);
}
