/*
 * Keeps one companion controller per account name and debounces its scheduling work onto the main
 * thread. Callers obtain an instance through getInstance and drop it with release, which also
 * cancels, through the notifier, one entry for each key of the account's stored companion state.
 * Requests from requestUpdate, requestSync, requestUpdateAndSync and setEnabled record at most one
 * pending sync and one pending update, each with a single delayed handler message. When the 200 ms
 * delay passes, the handler runs the pending action against CompanionScheduler and clears it. The
 * static LOCK guards the instance map and both pending fields, and the enabled flag lives in the
 * account's preferences.
 */
package com.raldatra.android.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.companion.CompanionFlag;
import com.raldatra.android.content.CompanionReceiver;
import com.raldatra.android.content.UserPreferences;
import com.raldatra.android.feature.companion.CompanionScheduler;

import java.util.HashMap;
import java.util.Map;

public final class CompanionManager {

    private static final Object LOCK = new Object();
    /**
     * Keyed by account name, so a later Account2 object with the same name reuses the first
     * instance and the account it was built with.
     */
    private static final Map<String, CompanionManager> instances = new ArrayMap<>();

    /**
     * Message codes for the two debounce queues; a handler holds at most one message of each kind
     * because scheduling checks hasMessages first.
     */
    private static final int DEBOUNCE_MESSAGE = 9490;
    private static final int DEBOUNCE_SYNC_MESSAGE = 257;
    private static final long DEBOUNCE_DELAY = 200L;

    /**
     * Runs on the main thread whatever thread scheduled the work; it executes the pending action
     * and clears the field under LOCK, so the next schedule call after that starts a new action.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEBOUNCE_SYNC_MESSAGE:
                    synchronized (LOCK) {
                        pendingSync.execute();
                        pendingSync = null;
                    }
                    break;
                case DEBOUNCE_MESSAGE:
                    synchronized (LOCK) {
                        pendingUpdate.execute();
                        pendingUpdate = null;
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    private final Account2 account;
    private final Context context;

    /**
     * Null when nothing is queued; while non-null, later requests of the same kind keep this
     * action and the arguments it was created with.
     */
    private PendingAction pendingSync;
    private PendingAction pendingUpdate;
    private CompanionScheduler companionService;

    private CompanionManager(Context context, Account2 account) {
        this.context = context;
        this.account = account;
        this.companionService = CompanionScheduler.INSTANCE;
    }

    /**
     * Missing or empty stored state yields an empty map, so nothing is cancelled; each stored key
     * is passed to cancel together with the same fixed number.
     */
    public static void cancelCompanions(Context context, Account2 account) {
        // Cancel the entry of every stored companion state of this account
        final Map<String, CompanionFlag> companionStates = readCompanionStates(account);

        for (Map.Entry<String, CompanionFlag> entry : companionStates.entrySet()) {
            NotifierFactory.create(context).cancel(entry.getKey(), -87117812);
        }
    }

    /**
     * Returns the instance bound to the given account, creating it if needed.
     *
     * @throws NullPointerException when the given account is null.
     */
    public static CompanionManager getInstance(Context context, Account2 account) {
        // Lookup is by name, not by object identity, so two distinct Account2 objects sharing a
        // name get one instance; a null account fails at getName, as documented.
        synchronized (LOCK) {
            final String accountName = account.getName();
            CompanionManager instance = instances.get(accountName);

            if (instance == null) {
                // The application context is stored instead of the caller's context, so the cached
                // instance keeps no reference to the context that was passed in.
                instance = new CompanionManager(context.getApplicationContext(), account);
                instances.put(accountName, instance);
            }

            return instance;
        }
    }

    private static Map<String, CompanionFlag> readCompanionStates(Account2 account) {
        final String json = account.getPreferences().readString("prefs:companionState");

        if (TextUtils.isEmpty(json)) {
            return new HashMap<>();
        }

        return UserPreferences.GSON.fromJson(json, UserPreferences.MAP_TYPE);
    }

    public static void release(Context context, Account2 account) {
        synchronized (LOCK) {
            instances.remove(account.getName());
            cancelCompanions(context, account);
        }
    }

    /**
     * Schedules both a sync and an update.
     */
    private void scheduleSync(boolean useAlarm, boolean ignoreLastUpdate) {
        scheduleTimedSync(useAlarm, ignoreLastUpdate, null);
        scheduleUpdate(useAlarm);
    }

    /**
     * Schedules an update only.
     */
    private void scheduleUpdate(boolean useAlarm) {
        synchronized (LOCK) {
            // useAlarm lets a caller queue work even while the companion is disabled; setEnabled
            // passes true so that turning the companion off still schedules.
            if (useAlarm || isEnabled()) {
                // Example: two requestUpdate calls 50 ms apart keep the first DisableTask and the
                // first message, so one alarm is scheduled about 200 ms after the first call.
                if (pendingUpdate == null) {
                    pendingUpdate = new DisableTask();
                }
                if (!handler.hasMessages(DEBOUNCE_MESSAGE)) {
                    handler.sendEmptyMessageDelayed(DEBOUNCE_MESSAGE, DEBOUNCE_DELAY);
                }
            }
        }
    }

    /**
     * Schedules a sync, planned for the given date when one is given.
     */
    private void scheduleTimedSync(boolean useAlarm, boolean ignoreLastUpdate, Long timestamp) {
        synchronized (LOCK) {
            if (useAlarm || isEnabled()) {
                // The first call's arguments win: requestSync followed within 200 ms by
                // requestUpdateAndSync keeps the SyncTask with ignoreLastUpdate false, and the
                // later true is not applied.
                if (pendingSync == null) {
                    pendingSync = new SyncTask(timestamp, ignoreLastUpdate);
                }
                if (!handler.hasMessages(DEBOUNCE_SYNC_MESSAGE)) {
                    handler.sendEmptyMessageDelayed(DEBOUNCE_SYNC_MESSAGE, DEBOUNCE_DELAY);
                }
            }
        }
    }

    /**
     * Whether the companion is enabled for this account.
     *
     * @return true if the companion is enabled
     */
    public boolean isEnabled() {
        synchronized (LOCK) {
            return account.getPreferences().readBoolean("prefs:companionEnabled");
        }
    }

    /**
     * Enable or disable the companion.
     *
     * @param enabled whether to enable the companion
     */
    public void setEnabled(boolean enabled) {
        synchronized (LOCK) {
            // Only a real change writes the preference, toggles CompanionReceiver and schedules
            // work; setting the value it already has does nothing.
            if (isEnabled() != enabled) {
                account.getPreferences().edit().putBoolean("prefs:companionEnabled", enabled).apply();
                CompanionReceiver.setEnabled(context, enabled);

                scheduleSync(true, false);
            }
        }
    }

    /**
     * Request a sync and an update.
     */
    public void requestUpdate() {
        scheduleSync(false, false);
    }

    /**
     * Request a sync only.
     */
    public void requestSync() {
        scheduleTimedSync(false, false, null);
    }

    /**
     * Request a sync ignoring the last update, and an update.
     */
    public void requestUpdateAndSync() {
        scheduleSync(false, true);
    }

    private interface PendingAction {

        void execute();
    }

    private class SyncTask implements PendingAction {

        private Long outboundFirst;
        private boolean ignoreLastUpdate;

        SyncTask(Long outboundFirst, boolean ignoreLastUpdate) {
            this.outboundFirst = outboundFirst;
            this.ignoreLastUpdate = ignoreLastUpdate;
        }

        @Override
        public void execute() {
            if (outboundFirst != null) {
                // Both scheduler calls identify the account by user id and carry the
                // ignoreLastUpdate flag captured when the task was created.
                companionService.schedulePlannedUpdate(account.getUserId(), ignoreLastUpdate, outboundFirst);
            } else {
                companionService.scheduleUpdateNotifications(account.getUserId(), ignoreLastUpdate);
            }
        }
    }

    private class DisableTask implements PendingAction {

        DisableTask() {
        }

        @Override
        public void execute() {
            // This is the action every update request queues: it asks the scheduler to set its
            // alarm for this account's user id.
            companionService.scheduleAlarm(account.getUserId());
        }
    }
}
