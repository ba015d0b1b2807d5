/*
 * Provides one shared SchedulerProvider that hands out RxJava's io scheduler for background work
 * and the Android main-thread scheduler for UI work. The nested Holder class creates that instance
 * on the first getInstance call.
 */
package com.raldatra.android.util.scheduler;

import rx.Scheduler;

public class DefaultSchedulerProvider implements SchedulerProvider {

    public static DefaultSchedulerProvider getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public Scheduler io() {
        return rx.schedulers.Schedulers.io();
    }

    @Override
    public Scheduler mainThread() {
        return rx.android.schedulers.AndroidSchedulers.mainThread();
    }

    private static final class Holder {

        static final DefaultSchedulerProvider INSTANCE = new DefaultSchedulerProvider();
    }
}
