/*
 * Writes a disruption record for each ticket into the segment store. For every ticket, the
 * resolver supplies the departure and arrival real-time entries from the given window.
 * DisruptionConverter turns them into a record, tickets that yield no record are dropped, and each
 * remaining record is applied to the store without notification. The returned Completable is lazy:
 * nothing is resolved or written until it is subscribed.
 */
package com.raldatra.android.feature.realtime.my_tickets;

import com.raldatra.android.app.RealTimeSegmentUpdater;
import com.raldatra.android.feature.realtime.RealTimeInfo;
import com.raldatra.android.feature.realtime.RealTimeResolver;
import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.http.model.SegmentRealTime;
import com.raldatra.android.http.model.TrainSegment;

import java.util.Collection;

import rx.Completable;

/**
 * Stores the realtime in the database
 */
public class DisruptionStoreWriter implements DisruptionWriter {

    private final DisruptionConverter disruptionBuilder;
    private final RealTimeSegmentUpdater store;
    private final RealTimeResolver realtimeProvider;

    public DisruptionStoreWriter(DisruptionConverter disruptionBuilder, RealTimeSegmentUpdater store, RealTimeResolver realtimeProvider) {
        this.disruptionBuilder = disruptionBuilder;
        this.store = store;
        this.realtimeProvider = realtimeProvider;
    }

    @Override
    public Completable saveDisruptions(Collection<TrainSegment> tickets, final RealTimeWindow realTimeWindow) {
        // Tickets are processed in collection order; an exception from the resolver, the converter
        // or the store ends the stream with an error, so later tickets are not written.
        return rx.Observable.from(tickets)
                .map(new rx.functions.Func1<TrainSegment, SegmentRealTime>() {
                    @Override
                    public SegmentRealTime call(TrainSegment ticket) {
                        RealTimeInfo departureRealTime = realtimeProvider.getDeparture(realTimeWindow, ticket);
                        RealTimeInfo arrivalRealTime = realtimeProvider.getArrival(realTimeWindow, ticket);
                        return disruptionBuilder.buildDisruption(departureRealTime, arrivalRealTime, ticket);
                    }
                }).filter(new rx.functions.Func1<SegmentRealTime, Boolean>() {
                    @Override
                    public Boolean call(SegmentRealTime segmentRealTime) {
                        // buildDisruption returns null for tickets with no digest or no
                        // significant real time.
                        return segmentRealTime != null;
                    }
                }).doOnNext(new rx.functions.Action1<SegmentRealTime>() {
                    @Override
                    public void call(SegmentRealTime disruption) {
                        store.applyWithoutNotify(disruption);
                    }
                }).toCompletable();
    }
}
