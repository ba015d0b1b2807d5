/*
 * Binds the sync framework to one SyncAdapter held in a static field that all instances of this
 * service share. onCreate builds the adapter under a lock, and only if none exists yet. onBind
 * returns its binder under the same lock, so onBind relies on onCreate having run first.
 */
package com.raldatra.android.sync;

import android.content.Intent;
import android.os.IBinder;

import com.raldatra.android.app.BaseService;
import com.raldatra.android.util.Logger;

/**
 * A service that handles synchronization of the user data.
 *
 * @see SyncAdapter
 */
public class SyncAdapterService extends BaseService {

    private static final String TAG = Logger.truncateTag("SyncAdapterService");

    private static final Object LOCK = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        synchronized (LOCK) {
            return syncAdapter.getSyncAdapterBinder();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new SyncAdapter(getApplicationContext());
            }
        }
        Logger.logDebug(TAG, "SyncAdapterService created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug(TAG, "SyncAdapterService destroyed");
    }
}
