/*
 * Loads a journey by asking RealtimeApi for the calling pattern of the requested train and carrier
 * on the request date. It then maps the response to a TripServiceDomain with the injected
 * JourneyResponseMapper.
 */
package com.raldatra.android.feature.journey_tracker.api;

import com.raldatra.android.feature.common.api.realtime.RealtimeApi;
import com.raldatra.android.feature.journey_tracker.domain.TripServiceDomain;
import com.raldatra.android.util.date.DateFormatter;

import java.util.concurrent.Callable;

import rx.Single;

public class RealtimeJourneyTrackerApi implements JourneyTrackerApi {
    private final JourneyResponseMapper mapper;

    private final DateFormatter dateFormatter;

    private final RealtimeApi realtimeApi;

    public RealtimeJourneyTrackerApi(RealtimeApi realtimeApi, DateFormatter dateFormatter, JourneyResponseMapper mapper) {
        this.realtimeApi = realtimeApi;
        this.dateFormatter = dateFormatter;
        this.mapper = mapper;
    }

    @Override
    public Single<TripServiceDomain> loadJourney(final JourneyRequest request) {
        // defer holds back date formatting and the fetch until subscription, so each subscription
        // formats the date and issues its own request.
        return Single.defer(new Callable<Single<RealtimeJourneyResponse>>() {

            @Override
            public Single<RealtimeJourneyResponse> call() {
                // The date is sent as dash-separated text with a four-digit year, then a two-digit
                // month, then a two-digit day.
                final String yyyymmdd = dateFormatter.format("yyyy-MM-dd", request.date);
                return realtimeApi.fetchCallingPattern(request.trainNumber, request.carrierName, yyyymmdd);
            }

        }).map(mapper);

    }

}
