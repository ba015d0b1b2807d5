package com.raldatra.android.sync;

import android.content.Context;
import android.database.Observable;
import android.os.Handler;
import android.os.Looper;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountChangeListener;
import com.raldatra.android.app.AppStateManager;
import com.raldatra.android.app.ContextHelper;
import com.raldatra.android.feature.order_visitor.OrderVisitorFactory;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.NetworkUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Schedules user data syncs depending on the app state and the last user activity.
 */
public final class SyncTriggerManager {

    /**
     * Interface that classes can implement in order to observe changes in sync state.
     */
    public interface SyncStateObserver {
        void onSyncStateChanged(boolean start);
    }

    private static final class SyncStateObservable extends Observable<SyncStateObserver> {

        void notifyObservers(boolean start) {
            synchronized (mObservers) {
                // Iterates backwards so an observer may unregister itself during the callback.
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onSyncStateChanged(start);
                }
            }
        }
    }

    private static final String     TAG      = Logger.truncateTag("SyncTriggerManager");
    private static       SyncTriggerManager instance;

    /**
     * Syncs are posted on the main thread, so the runnable and the delayed scheduling run there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());


    private final SyncStateObservable     observable      = new SyncStateObservable();
    private final AppStateManager.AppStateListener stateListener;
    private final AccountChangeListener   app;

    private final Runnable syncRunnable;

    private final Context context;
    private       Account2                      currentAccount;
    private long lastTriggerTime;
    private boolean syncInProgress;
    private boolean pendingRefresh = false;

    private SyncTriggerManager(Context context, AccountChangeListener app) {
        this.app = app;
        this.context = context;
        syncRunnable = new Runnable() {
            @Override
            public void run() {
                // Uses the same class-level lock as the public entry points, which keeps
                // currentAccount and pendingRefresh consistent.
                synchronized (SyncTriggerManager.class) {
                    if (currentAccount != null) {
                        if (NetworkUtils.isConnected(SyncTriggerManager.this.context)) {
                            if (currentAccount.isAuthenticated()) {
                                // On the first run after the app starts, the stored user update id
                                // is cleared so the user data is fetched in full.
                                if (pendingRefresh) {
                                    // The app was just started: reset the user update id first
                                    currentAccount.setLastUserSyncSince(null);
                                }
                                SyncRequests.requestSpecQ(currentAccount.getAccount());
                                pendingRefresh = false;
                            } else if (currentAccount.isVisitor()) {
                                OrderVisitorFactory.Companion.createRefresher(SyncTriggerManager.this.context)
                                        .syncOrders(false);
                            }
                        } else {
                            // we do have an account but now we're not connected to the net, reschedule
                            scheduleSync(getSyncDelayMillis());
                        }
                    }
                }
            }
        };

        stateListener = new AppStateManager.AppStateListener() {
            @Override
            public void onAppStateChanged(int newState) {
                Account2 account = SyncTriggerManager.this.app.getAccount();
                switch (newState) {
                    // 1 stops scheduling and 2 starts it; any other state is ignored.
                    case 1:
                        onEventStopped(account);
                        break;
                    case 2:
                        onEventStarted(account);
                        break;
                }
            }
        };
        AppStateManager manager = AppStateManager.getInstance(context);
        manager.addListener(stateListener);
    }

    private void cancelScheduledSync() {
        handler.removeCallbacks(syncRunnable);
    }

    public static SyncTriggerManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    "Make sure to call init(Context) to initialize SyncTriggerManager first");
        }
        return instance;
    }

    /**
     * The period of time to wait before triggering a sync.
     * <ul>
     * <li>If less than 10 minutes passed since the last user activity, we wait 1 minute.</li>
     * <li>If more than 10 minutes and less than 60 passed, we wait 10 minutes.</li>
     * <li>If more than 60 minutes passed, we wait 30 minutes.</li>
     * </ul>
     *
     * @return The delay between now and the time the account should be synced.
     */
    private long getSyncDelayMillis() {
        // Delay grows the longer the user has been inactive. Example: 20 minutes since the last
        // activity gives a 10 minute wait.
        if (isWithinMinutes(10L)) {
            return TimeUnit.MINUTES.toMillis(1L);
        }
        if (isWithinMinutes(60L)) {
            return TimeUnit.MINUTES.toMillis(10L);
        }
        return TimeUnit.MINUTES.toMillis(30L);
    }

    /**
     * Only the first call creates the instance; later calls return it and ignore their argument.
     */
    public static SyncTriggerManager init(ContextHelper contextHelper) {
        if (instance == null) {
            Context appContext = contextHelper.getContext().getApplicationContext();
            instance = new SyncTriggerManager(appContext, contextHelper.getCaptainContext());
        }

        return instance;
    }

    private boolean isWithinMinutes(long minutes) {
        long now = Calendar.getInstance().getTimeInMillis();
        long delta = TimeUnit.MINUTES.toMillis(minutes);
        // Measured from lastTriggerTime, which markUserActivity sets.
        return now < (lastTriggerTime + delta);
    }

    private void onEventStopped(Account2 account) {
        synchronized (SyncTriggerManager.class) {
            cancelScheduledSync();
        }
    }

    // The app is marked as having user activity.
    private void onEventStarted(Account2 account) {
        markUserActivity();
        synchronized (SyncTriggerManager.class) {
            pendingRefresh = true;
            currentAccount = account;
            scheduleSyncNow();
        }
    }

    /**
     * Schedules a new sync to be run after a delay. If a sync is already scheduled, the old sync
     * will be discarded.
     *
     * @param delayMillis The delay, in milliseconds, before the sync should be run. If less or
     * equal to 0, the sync will be performed immediately.
     */
    private void scheduleSync(long delayMillis) {
        cancelScheduledSync();
        // No sync is posted without a current account, while one is running, or for an
        // account that is neither logged in nor a visitor.
        if (!syncInProgress && currentAccount != null
                && (currentAccount.isAuthenticated() || currentAccount.isVisitor())) {
            if (delayMillis > 0) {
                handler.postDelayed(syncRunnable, delayMillis);
            } else {
                handler.post(syncRunnable);
            }
        }
    }

    private void scheduleSyncNow() {
        scheduleSync(0L);
    }

    public boolean isSyncingAccount(Account2 account) {
        synchronized (SyncTriggerManager.class) {
            // A null currentAccount never matches, so the result is false.
            if (!account.equals(currentAccount)) {
                return false;
            }
            return syncInProgress;
        }
    }

    public void setAccount(Account2 account) {
        markUserActivity();
        synchronized (SyncTriggerManager.class) {
            currentAccount = account;
            scheduleSyncNow();
        }
    }

    public void onSyncComplete(Account2 account) {
        synchronized (SyncTriggerManager.class) {
            syncInProgress = false;
            // Observers are notified while the class lock is held, so they must not block on it.
            observable.notifyObservers(false);
            if (account.equals(currentAccount)) {
                // The next periodic sync is scheduled only for the account currently in the
                // foreground.
                scheduleSync(getSyncDelayMillis());
            }
        }
    }

    public void onSyncStart(Account2 account) {
        synchronized (SyncTriggerManager.class) {
            syncInProgress = true;
            observable.notifyObservers(true);
            // A sync already running makes any pending scheduled one redundant.
            if (account.equals(currentAccount)) {
                cancelScheduledSync();
            }
        }
    }

    public void addObserver(SyncStateObserver observer) {
        observable.registerObserver(observer);
    }

    /**
     * Marks the current time as user activity.
     */
    public void markUserActivity() {
        // Written outside the lock; later reads use it to choose the sync delay.
        lastTriggerTime = Calendar.getInstance().getTimeInMillis();
    }

    public void removeObserver(SyncStateObserver observer) {
        observable.unregisterObserver(observer);
    }
}
