/*
 * Implements fetch by asking the realtime source for departures for the key's serviceKey, then
 * mapping the resulting ServiceList into a FromOnlyResponse.
 */
package com.raldatra.android.feature.from_only.api;

import com.raldatra.android.feature.common.api.realtime.RealtimeApi;
import com.raldatra.android.feature.realtime.api.ServiceList;
import com.raldatra.android.feature.realtime.api.TrainKey;

import rx.Single;

public class RealtimeFromOnlyApi implements FromOnlyApi {
    private final FromOnlyResponseMapper.Factory mapperFactory;

    private final RealtimeApi realtimeSource;

    public RealtimeFromOnlyApi(RealtimeApi realtimeSource, FromOnlyResponseMapper.Factory mapperFactory) {
        this.realtimeSource = realtimeSource;
        this.mapperFactory = mapperFactory;
    }

    @Override
    public Single<FromOnlyResponse> fetch(TrainKey trainKey) {
        return realtimeSource.fetchDepartures(trainKey.serviceKey).compose(responseTransformer(trainKey));
    }

    /**
     * Built per call so that the mapper it applies is created for this key's serviceKey. That
     * value therefore becomes the response's stationId, and the same value also selects what
     * fetchDepartures loads.
     */
    private Single.Transformer<ServiceList, FromOnlyResponse> responseTransformer(final TrainKey trainKey) {
        return new Single.Transformer<ServiceList, FromOnlyResponse>() {
            @Override
            public Single<FromOnlyResponse> call(Single<ServiceList> single) {
                return single.map(mapperFactory.create(trainKey.serviceKey));
            }
        };
    }
}
