/*
 * Fetches disruptions for a set of legs. It builds a request, posts it through RealtimeApi and
 * maps the response with DisruptionMapper into a RealTimeWindow.
 */
package com.raldatra.android.feature.realtime.api.disruption;

import com.raldatra.android.feature.common.api.realtime.RealtimeApi;
import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.feature.realtime.StationInfo;
import com.raldatra.android.util.RxUtils;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;

public class DisruptionApi implements DisruptionSource {

    private final DisruptionRequestBuilder requestBuilder;
    private final DisruptionMapper resultMapper;
    private final RealtimeApi client;

    public DisruptionApi(RealtimeApi client, DisruptionMapper resultMapper, DisruptionRequestBuilder requestBuilder) {
        this.client = client;
        this.resultMapper = resultMapper;
        this.requestBuilder = requestBuilder;
    }

    @Override
    public Single<RealTimeWindow> fetchDisruptions(final List<StationInfo> legs) {
        // defer means no request is built or sent until subscription, and each new subscription
        // builds and posts the request again.
        return Single.defer(new Callable<Single<RealTimeWindow>>() {
            @Override
            public Single<RealTimeWindow> call() {
                DisruptionRequest request = requestBuilder.buildRequest(legs);
                // The mapper is given the same legs used to build the request, so it can match
                // disruptions back to them.
                return client.postTrainInformation(request)
                        .map(RxUtils.partial(resultMapper, legs));

            }
        });
    }
}
