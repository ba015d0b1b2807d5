/*
 * Gives access to the background io scheduler and the main-thread scheduler, so callers can be
 * handed other schedulers.
 */
package com.raldatra.android.util.scheduler;

import rx.Scheduler;

public interface SchedulerProvider {

    Scheduler io();

    Scheduler mainThread();
}
