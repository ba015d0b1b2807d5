/*
 * Produces the real-time window for search result segments. It first selects eligible legs and
 * then asks the disruption source about them. Disruption failures degrade to an empty window.
 */
package com.raldatra.android.feature.realtime.booking_flow;

import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.feature.realtime.StationInfo;
import com.raldatra.android.feature.realtime.api.disruption.DisruptionSource;
import com.raldatra.android.http.model.TrainSegment;

import java.util.Collection;
import java.util.List;

import rx.Single;
import rx.functions.Func1;

public class RealTimeRepository implements RealTimeSource {

    private final DisruptionSource disruptionSource;
    private final LegSource legLoader;

    public RealTimeRepository(LegSource legLoader, DisruptionSource disruptionSource) {
        this.legLoader = legLoader;
        this.disruptionSource = disruptionSource;
    }

    @Override
    public Single<RealTimeWindow> fetch(Collection<TrainSegment> segments) {
        return legLoader.loadLegs(segments).flatMap(new Func1<List<StationInfo>, Single<? extends RealTimeWindow>>() {
            @Override
            public Single<? extends RealTimeWindow> call(List<StationInfo> legs) {
                // With no eligible legs, no request is made and the empty window is emitted
                // directly.
                if (legs.size() == 0) {
                    return Single.just(RealTimeWindow.EMPTY);
                }

                // Only errors from the disruption fetch are replaced by EMPTY; an error from leg
                // loading still reaches the subscriber.
                return disruptionSource.fetchDisruptions(legs)
                        .onErrorReturn(new Func1<Throwable, RealTimeWindow>() {
                            @Override
                            public RealTimeWindow call(Throwable throwable) {
                                return RealTimeWindow.EMPTY;
                            }
                        });

            }
        });
    }
}
