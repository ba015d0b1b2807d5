package com.raldatra.android.feature.realtime.my_tickets;

import com.raldatra.android.feature.realtime.StationInfo;

import java.util.List;

import rx.Single;

/**
 * Prepares the train disruption API request
 */
public interface RealtimeTrainLoader {

    /**
     * Emits the trains for which realtime should be requested; the list may be empty.
     */
    Single<List<StationInfo>> loadTrainRealtime(List<TripTickets> trips);

}
