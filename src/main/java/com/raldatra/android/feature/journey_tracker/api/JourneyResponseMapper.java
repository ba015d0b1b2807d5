/*
 * Converts a realtime journey response into a TripServiceDomain and is used as an Rx map function.
 * call unwraps the service block. mapJourney then maps every calling point through the shared
 * RealTimeMapper and takes the origin and destination names from the first and last calling
 * points. A null or empty stop list gives an empty stop list with null origin and destination, but
 * the operator is kept.
 */
package com.raldatra.android.feature.journey_tracker.api;

import com.raldatra.android.feature.common.api.dto.CallingPoint;
import com.raldatra.android.feature.common.api.dto.RealTimeMapper;
import com.raldatra.android.feature.journey_tracker.domain.StopEvent;
import com.raldatra.android.feature.journey_tracker.domain.TripServiceDomain;

import java.util.Collections;
import java.util.List;

import rx.functions.Func1;

public class JourneyResponseMapper implements Func1<RealtimeJourneyResponse, TripServiceDomain> {
    private final RealTimeMapper stopMapper;

    public JourneyResponseMapper(RealTimeMapper stopMapper) {
        this.stopMapper = stopMapper;
    }

    @Override
    public TripServiceDomain call(RealtimeJourneyResponse s) {
        // The service block must be present, because mapJourney reads its fields directly.
        return mapJourney(s.service);
    }

    TripServiceDomain mapJourney(RealtimeJourneyResponse.ServiceInfo response) {
        if (response.stops != null && response.stops.size() > 0) {
            final List<StopEvent> stops = stopMapper.mapAll(response.stops);
            final String origin = getStationName(response.stops, 0);
            // With a single stop, index 0 is used for both ends, so origin and destination get the
            // same name.
            final String destination = getStationName(response.stops, response.stops.size() - 1);

            return new TripServiceDomain(stops, response.operator, origin, destination);
        }

        return new TripServiceDomain(Collections.<StopEvent>emptyList(), response.operator, null, null);
    }

    /**
     * A calling point without a station yields a null name rather than failing.
     */
    private String getStationName(List<CallingPoint> stops, int index) {
        if (stops.get(index).location != null) {
            return stops.get(index).location.location;
        }

        return null;
    }
}
