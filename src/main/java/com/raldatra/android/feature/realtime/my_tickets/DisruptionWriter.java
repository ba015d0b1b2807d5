package com.raldatra.android.feature.realtime.my_tickets;

import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.http.model.TrainSegment;

import java.util.Collection;

import rx.Completable;

/**
 * Writes the realtime status to trips
 */
public interface DisruptionWriter {

    /**
     * Stores realtime updates
     * @param tickets the loaded tickets to get realtime for
     * @param realTimeWindow the loaded realtime (may be empty)
     * @return a completable stating whether the update was successful
     */
    Completable saveDisruptions(Collection<TrainSegment> tickets, RealTimeWindow realTimeWindow);

}
