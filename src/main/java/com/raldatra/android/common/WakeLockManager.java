/*
 * Keeps one process-wide manager that hands out partial wake locks by integer id and stores that
 * id as an Intent extra. attachWakeLockId acquires and records a lock before the intent is sent,
 * and releaseFromIntent later reads the id back and releases that lock. The singleton, the id
 * counter and the lock table are all guarded by one static monitor.
 */
package com.raldatra.android.common;

import static com.raldatra.android.util.Logger.truncateTag;
import static com.raldatra.android.util.Logger.warn;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

import com.raldatra.android.content.WearableListenerService;

import java.util.concurrent.TimeUnit;

/**
 * This class helps to create WakeLock that will last as long as expected. It provides the methods
 * to attach a custom wake lock id in an Intent.
 */
public final class WakeLockManager {

    private static final String TAG = truncateTag("WakeLockManager");
    private static final long WAKE_LOCK_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(1);

    private static final Object lock = new Object();
    private static WakeLockManager instance = null;

    private final SparseArray<PowerManager.WakeLock> activeLocks = new SparseArray<>();
    private final PowerManager powerManager;
    private int nextId = 1;

    private WakeLockManager(Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    /**
     * The singleton keeps the application context, not the caller's, so it does not hold on to an
     * activity or service.
     */
    public static WakeLockManager getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new WakeLockManager(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * @param intent The original intent.
     * @return true the intent contained a WakeLock information false otherwise
     */
    public boolean releaseFromIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        int wakeLockId = intent.getIntExtra(WearableListenerService.EXTRA_WAKE_LOCK_ID, 0);
        // Zero is the default when the extra is absent, which is why acquireWakeLock never hands
        // out id 0.
        if (wakeLockId == 0) {
            return false;
        }
        releaseWakeLock(wakeLockId);
        return true;
    }

    public Intent attachWakeLockId(Intent intent) {
        int wakeLockId = acquireWakeLock();
        return intent.putExtra(WearableListenerService.EXTRA_WAKE_LOCK_ID, wakeLockId);
    }

    private int acquireWakeLock() {
        synchronized (lock) {
            int id = nextId++;
            // Once nextId passes Integer.MAX_VALUE it wraps to a negative value, so resetting it
            // to 1 keeps every id positive and nonzero.
            if (nextId <= 0) {
                nextId = 1;
            }
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ct-wake-" + id);
            wakeLock.setReferenceCounted(false);
            // The lock is not reference counted and is timed at one minute, so a single release
            // ends it, and a lock whose intent is never released still expires.
            wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
            activeLocks.put(id, wakeLock);
            return id;
        }
    }

    private void releaseWakeLock(int id) {
        synchronized (lock) {
            PowerManager.WakeLock wakeLock = activeLocks.get(id);
            if (wakeLock != null) {
                wakeLock.release();
                activeLocks.remove(id);
            } else {
                warn(TAG, "No active wake lock id #" + id);
            }
        }
    }
}
