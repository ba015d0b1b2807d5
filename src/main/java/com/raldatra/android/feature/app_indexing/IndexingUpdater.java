/*
 * Process-wide singleton that reruns reservation indexing whenever AccountAwareObserver calls
 * refresh; the account argument is not used because the helper reads the current account itself.
 */
package com.raldatra.android.feature.app_indexing;

import android.content.Context;

import com.raldatra.android.app.AccountAwareObserver;

public final class IndexingUpdater extends AccountAwareObserver {

    private static IndexingUpdater instance;

    private final AppIndexingHelper helper;

    private IndexingUpdater(Context context) {
        super(context);

        helper = new AppIndexingHelper(context);
    }

    public static synchronized IndexingUpdater getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context so the long-lived singleton does not hold on to the
            // caller's context.
            instance = new IndexingUpdater(context.getApplicationContext());
        }

        return instance;
    }

    @Override
    protected void refresh(Context context, String account) {
        helper.indexReservations();
    }

}
