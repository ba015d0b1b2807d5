/*
 * Emits an increasing tick count on a given scheduler, starting at once and then every fixed
 * number of seconds.
 */
package com.raldatra.android.feature.realtime;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Scheduler;

public class RealTimePoller {

    private final int intervalSeconds;

    public RealTimePoller() {
        // Defaults to one tick per minute.
        this(60);
    }

    public RealTimePoller(int intervalSeconds) {
        this.intervalSeconds = intervalSeconds;
    }

    public Observable<Long> ticks(Scheduler scheduler) {
        return Observable.interval(0L, intervalSeconds, TimeUnit.SECONDS, scheduler);
    }
}
