/*
 * Supplies the real-time window for a list of trips, asynchronously as a Single.
 */
package com.raldatra.android.feature.realtime.my_tickets;

import com.raldatra.android.feature.realtime.RealTimeWindow;

import java.util.List;

import rx.Single;

public interface RealtimeStatusSource {

    Single<RealTimeWindow> loadStatus(List<TripTickets> trips);

}
