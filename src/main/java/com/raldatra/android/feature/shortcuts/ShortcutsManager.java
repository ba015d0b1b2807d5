package com.raldatra.android.feature.shortcuts;

import android.content.Context;

import com.raldatra.android.app.AccountAwareObserver;

/**
 * Handles automatic updates of Shortcuts (dynamic and pinned).
 * <p>
 * To start updating shortcuts, you need to call {@link #init(Context)} before using it.
 * </p>
 */
public final class ShortcutsManager extends AccountAwareObserver {

    /**
     * Guarded by the class lock through both static accessors.
     */
    private static ShortcutsManager instance;

    private final ShortcutsUpdater service;

    private ShortcutsManager(Context context) {
        super(context);

        service = new ShortcutsUpdater(context);
    }

    /**
     * Throws until init has run once.
     */
    public synchronized static ShortcutsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call init(Context) prior getting the ShortcutsManager");
        }
        return instance;
    }

    /**
     * Later calls ignore their context and return the first instance; the application context
     * avoids holding an activity.
     */
    public synchronized static ShortcutsManager init(Context context) {
        if (instance == null) {
            instance = new ShortcutsManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    protected void refresh(Context context, String id) {
        // The observer's id is the current user's id; empty means logged out.
        service.update(id);
    }

}
