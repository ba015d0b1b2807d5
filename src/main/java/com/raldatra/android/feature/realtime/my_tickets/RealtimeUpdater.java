/*
 * Produces the real-time window for a list of trips and writes it into each of their tickets. The
 * loader first picks the trains to query. An empty selection short-circuits to the empty window;
 * otherwise the disruption source is asked for the window. That window, empty or not, is then
 * passed with every ticket of the trips to the DisruptionWriter. The Single emits the window only
 * after the write has completed.
 */
package com.raldatra.android.feature.realtime.my_tickets;

import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.feature.realtime.StationInfo;
import com.raldatra.android.feature.realtime.api.disruption.DisruptionSource;
import com.raldatra.android.http.model.TrainSegment;

import java.util.Collection;
import java.util.List;

import rx.Single;

public class RealtimeUpdater implements RealtimeStatusSource {

    private final RealtimeTrainLoader realtimeLoader;
    private final TicketCollector ticketCollector;
    private final DisruptionSource disruptionRepository;
    private final DisruptionWriter disruptionWriter;

    public RealtimeUpdater(RealtimeTrainLoader realtimeLoader, TicketCollector ticketCollector, DisruptionSource disruptionRepository, DisruptionWriter disruptionWriter) {
        this.realtimeLoader = realtimeLoader;
        this.ticketCollector = ticketCollector;
        this.disruptionRepository = disruptionRepository;
        this.disruptionWriter = disruptionWriter;
    }

    @Override
    public Single<RealTimeWindow> loadStatus(final List<TripTickets> trips) {
        return realtimeLoader.loadTrainRealtime(trips).flatMap(new rx.functions.Func1<List<StationInfo>, Single<RealTimeWindow>>() {
            @Override
            public Single<RealTimeWindow> call(List<StationInfo> realtimeTrains) {
                // With no trains to track there is no fetch, but the write step below still runs
                // with the empty window.
                if (realtimeTrains.size() == 0) {
                    return Single.just(RealTimeWindow.EMPTY);
                } else {
                    // Only fetch failures are replaced by the empty window; errors from the loader
                    // or the writer still reach the subscriber.
                    return disruptionRepository.fetchDisruptions(realtimeTrains)
                            .onErrorReturn(new rx.functions.Func1<Throwable, RealTimeWindow>() {
                                @Override
                                public RealTimeWindow call(Throwable throwable) {
                                    // Fall back to an empty window when the disruptions can't be fetched
                                    return RealTimeWindow.EMPTY;
                                }
                            });
                }
            }
        }).flatMap(new rx.functions.Func1<RealTimeWindow, Single<? extends RealTimeWindow>>() {
            @Override
            public Single<? extends RealTimeWindow> call(final RealTimeWindow realtime) {
                // Tickets are gathered from every trip, not only from trips whose trains were
                // selected by the loader.
                Collection<TrainSegment> tickets = ticketCollector.collectTickets(trips);
                // toSingle emits the window once saving completes and fails if saving fails.
                return disruptionWriter.saveDisruptions(tickets, realtime).toSingle(new rx.functions.Func0<RealTimeWindow>() {
                    @Override
                    public RealTimeWindow call() {
                        return realtime;
                    }
                });
            }
        });
    }

}
