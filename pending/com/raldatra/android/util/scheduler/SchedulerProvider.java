package com.raldatra.android.util.scheduler;

import rx.f;

/**
 * Supplies the schedulers used for background work and for delivering results, so callers can swap
 * them.
 */
public interface SchedulerProvider {

    f io();

    f mainThread();
}
