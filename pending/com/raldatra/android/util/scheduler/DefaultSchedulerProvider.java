package com.raldatra.android.util.scheduler;

import rx.f;

public class DefaultSchedulerProvider implements SchedulerProvider {

    /**
     * Returns the single shared instance, created lazily on first use through the holder class.
     */
    public static DefaultSchedulerProvider getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public f io() {
        return rx.schedulers.a.c();
    }

    @Override
    public f mainThread() {
        return rx.android.schedulers.a.b();
    }

    /**
     * Loaded only when getInstance is first called, which gives lazy, thread-safe creation.
     */
    private static final class Holder {

        static final DefaultSchedulerProvider INSTANCE = new DefaultSchedulerProvider();
    }
}
