/*
 * Picks out which search result segments get a real-time lookup and turns each distinct train
 * departure into a StationInfo leg. A segment qualifies only if its carrier is supported, it is a
 * train, it has not yet arrived and its departure falls inside the real-time window. The work runs
 * lazily when the returned Single is subscribed.
 */
package com.raldatra.android.feature.realtime.booking_flow;

import androidx.core.util.Pair;

import com.raldatra.android.feature.journey_tracker.CarrierWhitelist;
import com.raldatra.android.feature.realtime.RealTimeChecker;
import com.raldatra.android.feature.realtime.StationInfo;
import com.raldatra.android.http.model.TrainSegment;
import com.raldatra.android.http.model.TransportType;
import com.raldatra.android.util.date.ZonedClock;
import com.raldatra.android.util.date.ZonedInstant;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Single;

/**
 * Selects the train legs eligible for real-time lookup from search result segments.
 */
public class LegLoader implements LegSource {

    private final RealTimeChecker realTimeCache;
    private final ZonedClock clock;
    private final CarrierWhitelist journeyTracker;

    public LegLoader(RealTimeChecker realTimeCache, ZonedClock clock, CarrierWhitelist journeyTracker) {
        this.realTimeCache = realTimeCache;
        this.clock = clock;
        this.journeyTracker = journeyTracker;
    }

    @Override
    public Single<List<StationInfo>> loadLegs(final Collection<TrainSegment> segments) {

        // fromCallable delays the filtering until subscription and turns any exception into an
        // onError.
        return Single.fromCallable(new Callable<List<StationInfo>>() {
            @Override
            public List<StationInfo> call() {
                return buildLegs(segments);
            }
        });
    }

    private List<StationInfo> buildLegs(Collection<TrainSegment> segments) {
        // Determine which trains are candidates for real-time
        // retrieval.
        Map<Pair<String, ZonedInstant>, StationInfo> stations = new LinkedHashMap<>();

        // The LinkedHashMap keeps legs in first-seen order, while its key removes duplicate train
        // departures.
        for (TrainSegment segment : segments) {
            // Segments without a carrier, or with an unsupported one, are skipped before the other
            // checks.
            if (segment.carrier != null && journeyTracker.isSupported(segment.carrier)) {
                if (segment.transportationMean != TransportType.TRAIN) {
                    // only trains are considered
                } else if (clock.isInPast(segment.arrivalDate)) {
                    // skip segments that are already over
                } else if (!realTimeCache.isWithinWindow(segment.departureDate)) {
                    // skip segments without real-time support
                } else {
                    Pair<String, ZonedInstant> key = new Pair<String, ZonedInstant>(segment.trainNumber, segment.departureDate);
                    // Only the first segment per train number and departure is kept: two segments
                    // of train 9 leaving at the same instant yield one leg.
                    if (!stations.containsKey(key)) {
                        StationInfo info = new StationInfo(segment.carrier.name(), segment.trainNumber,
                                segment.departureStationId, segment.arrivalStationId, segment.departureDate);

                        stations.put(key, info);
                    }
                }
            }
        }

        // Returns an unmodifiable copy; an empty input, or no qualifying segments, gives an empty
        // list.
        return Collections.unmodifiableList(new ArrayList<>(stations.values()));
    }

}
