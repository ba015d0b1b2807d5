package com.raldatra.android.app;

import android.content.Context;

/**
 * Simple holder to access the Context of an {@link AccountChangeListener} .
 */
public final class ContextHelper {

    private final Context context;
    private final AccountChangeListener captainContext;

    private ContextHelper(Context context, AccountChangeListener captainContext) {
        this.context = context;
        this.captainContext = captainContext;
    }

    /**
     * Returns a helper that requires the given AccountChangeListener to be a {@link Context}. This helper may be
     * used then to access this Context.
     */
    public static ContextHelper fromCaptainContext(AccountChangeListener captainContext) {
        // Fails fast so that getContext never has to cast later.
        if (!(captainContext instanceof Context)) {
            throw new IllegalArgumentException("The given CaptainContext must be a " + Context.class.getName());
        }

        // The same object is kept under both types, so both getters return one instance.
        return new ContextHelper((Context) captainContext, captainContext);
    }

    public static ContextHelper fromContext(Context context) {
        // Mirror of fromCaptainContext for callers that start from a Context.
        if (!(context instanceof AccountChangeListener)) {
            throw new IllegalArgumentException("The given Context must be a " + AccountChangeListener.class.getName());
        }

        return new ContextHelper(context, (AccountChangeListener) context);
    }

    public AccountChangeListener getCaptainContext() {
        return captainContext;
    }

    public Context getContext() {
        return context;
    }
}
