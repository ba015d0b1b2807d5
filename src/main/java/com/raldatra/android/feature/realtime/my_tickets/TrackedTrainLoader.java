/*
 * Selects which trains of the given trips to request real-time data for. A trip counts when its
 * departure date falls in the checker's window or the checker deems the trip eligible. Each of
 * that trip's tickets then becomes a StationInfo if it is a train from a whitelisted carrier.
 * Trains repeated across trips are merged by name and scheduled time, keeping the first one seen.
 * The work runs when the returned Single is subscribed, not when loadTrainRealtime is called.
 */
package com.raldatra.android.feature.realtime.my_tickets;

import androidx.core.util.Pair;

import com.raldatra.android.feature.journey_tracker.CarrierWhitelist;
import com.raldatra.android.feature.realtime.RealTimeChecker;
import com.raldatra.android.feature.realtime.StationInfo;
import com.raldatra.android.http.model.Carrier;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.TransportType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Single;

/**
 * Loads the train folders using the date range and the carrier white list
 */
public class TrackedTrainLoader implements RealtimeTrainLoader {

    private final RealTimeChecker realtimeSource;
    private final CarrierWhitelist journeyTracker;

    public TrackedTrainLoader(RealTimeChecker realtimeSource, CarrierWhitelist journeyTracker) {
        this.realtimeSource = realtimeSource;
        this.journeyTracker = journeyTracker;
    }

    /**
     * A ticket is kept only when it has a carrier, the whitelist supports that carrier and its
     * transport type is TRAIN; other tickets are silently skipped.
     */
    private List<StationInfo> toRealtimeTrains(Collection<TrainSegment> trains) {
        List<StationInfo> realTimeTrains = new ArrayList<StationInfo>();
        for (TrainSegment track : trains) {
            Carrier carrier = track.carrier;
            if (carrier != null && journeyTracker.isSupported(carrier) && track.transportationMean == TransportType.TRAIN) {
                realTimeTrains.add(new StationInfo(track.carrier.name(), track.trainNumber, track.departureStationId, track.arrivalStationId, track.departureDate));
            }
        }
        return realTimeTrains;
    }

    @Override
    public Single<List<StationInfo>> loadTrainRealtime(final List<TripTickets> trips) {
        return Single.fromCallable(new Callable<List<StationInfo>>() {
            @Override
            public List<StationInfo> call() {
                // LinkedHashMap keeps the order in which trains were first seen, so the result
                // follows trip and ticket order.
                Map<Pair<?, ?>, StationInfo> tracks = new LinkedHashMap<Pair<?, ?>, StationInfo>();
                for (TripTickets trip : trips) {
                    // isEligible is consulted only when the departure date is outside the window.
                    if (realtimeSource.isWithinWindow(trip.trip.departureDate) || realtimeSource.isEligible(trip.trip)) {
                        List<StationInfo> realTimeTrains = toRealtimeTrains(trip.tickets);
                        if (!realTimeTrains.isEmpty()) {
                            for (StationInfo rt : realTimeTrains) {
                                // The first train seen for a key wins
                                Pair<?, ?> trainKey = new Pair<>(rt.name, rt.scheduledTime);
                                if (!tracks.containsKey(trainKey)) {
                                    tracks.put(trainKey, rt);
                                }
                            }
                        }
                    }
                }
                // An empty list makes RealtimeUpdater skip the disruption fetch; callers cannot
                // modify the returned list.
                return Collections.unmodifiableList(new ArrayList<StationInfo>(tracks.values()));
            }
        });
    }

}
