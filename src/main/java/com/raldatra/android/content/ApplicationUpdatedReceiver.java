/*
 * Runs the app's upgrade steps when the package is replaced. The version stored under
 * prefs:previousAppVersion (1503 when absent) is compared with a chain of thresholds, and each
 * step runs once, in ascending order. Then 8701 is written back, so the next update starts from
 * it. The steps resync periodic syncs, refresh which receivers are enabled, cancel a bound-reached
 * alarm, flag the launch as coming from an update and, for old versions, clear the Android key
 * store. Finally every active account's syncer is asked for an update.
 */
package com.raldatra.android.content;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.accounts.AccountInfo;
import com.raldatra.android.app.AccountChangeListener;
import com.raldatra.android.app.AlarmScheduler;
import com.raldatra.android.app.AlarmSchedulers;
import com.raldatra.android.app.PreferenceStoreBase;
import com.raldatra.android.sync.SyncRequests;
import com.raldatra.android.util.BuildVersion;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.crypto.AndroidKeyStoreManager;

import java.util.Set;

public class ApplicationUpdatedReceiver extends AppReceiver {
    private static final String logTag = Logger.truncateTag(ApplicationUpdatedReceiver.class.getSimpleName());

    public ApplicationUpdatedReceiver() {
        super(logTag);
    }

    /**
     * Drops each active account's old periodic sync (registered with empty extras) before
     * rescheduling it with the current extras.
     */
    private void resyncAccounts(AccountChangeListener listener) {
        for (Account2 account : listener.getAccounts()) {
            if (account.isActive()) {
                AccountInfo accountInfo = account.getInfo();
                accountInfo.removePeriodicSync(new Bundle());
                SyncRequests.schedulePeriodicSync(accountInfo);
            }
        }
    }

    private void migrateToVersion1501(Context context, AccountChangeListener listener) {
        refreshReceiverStates(context, listener);
    }

    private void migrateToVersion1504(Context context, AccountChangeListener listener) {
        refreshReceiverStates(context, listener);
    }

    /**
     * Rebuilds the BOUND_REACHED broadcast PendingIntent with request code 0 and passes it to the
     * alarm scheduler, which cancels that alarm.
     */
    private void cancelBoundReachedIntent(Context context) {
        final Intent intent = new Intent(context, CompanionReceiver.class)
            .addCategory("com.raldatra.android.category.COMPANION")
            .setAction("com.raldatra.android.action.BOUND_REACHED");
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );

        final AlarmScheduler schedulers = AlarmSchedulers.create(context);
        schedulers.cancel(pendingIntent);
    }

    /**
     * Returns true at the first active account; an empty set gives false.
     */
    private boolean hasActiveAccount(Set<Account2> accounts) {
        for (Account2 account : accounts) {
            if (account.isActive()) {
                return true;
            }
        }

        return false;
    }

    private void refreshCompanionAccounts(AccountChangeListener listener, Context context) {
        for (Account2 account : listener.getAccounts()) {
            if (account.isActive()) {
                account.getSyncer().requestUpdate();
            }
        }
    }

    /**
     * Opens the Android key store and wipes it only when it holds entries. A key store error is
     * logged and swallowed, so the update goes on.
     */
    private void cleanKeyStore() {
        AndroidKeyStoreManager androidKeyStoreManager =  new AndroidKeyStoreManager();
        try {
            androidKeyStoreManager.init();
            if (androidKeyStoreManager.hasEntries()) {
                androidKeyStoreManager.clear();
            }
        } catch (AndroidKeyStoreManager.AndroidKeyStoreException e) {
            Logger.logErrorWithThrowable(logTag,
                    "Impossible to clean KeyStore after detecting that no fingerprint are registered", e);
        }
    }

    /**
     * Enables CompanionReceiver per account, based on whether the account is active and its syncer
     * enabled. Then enables AccountChangedReceiver and LocaleChangedReceiver only when at least
     * one account is active.
     */
    private void refreshReceiverStates(Context context, AccountChangeListener listener) {
        final Set<Account2> accounts = listener.getAccounts();

        for (Account2 account : accounts) {
            CompanionReceiver.setEnabled(context, account.isActive() && account.getSyncer().isEnabled());
        }

        final boolean hasActiveAccount = hasActiveAccount(accounts);
        AccountChangedReceiver.setEnabled(context, hasActiveAccount);
        LocaleChangedReceiver.setEnabled(context, hasActiveAccount);
    }

    @Override
    public void handleReceive(AccountChangeListener listener, Context context, Intent intent) {
        final String action = intent.getAction();
        // An empty or null action is ignored. Only ACTION_MY_PACKAGE_REPLACED is handled; any
        // other action falls out of the switch.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        switch (action) {
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                final PreferenceStoreBase prefs = AppPreferences.getInstance(context);
                final int previousVersion = prefs.getInt("prefs:previousAppVersion", 1503);

                if (previousVersion == 8701) {
                    // Already on this version: only refresh the receivers' enabled state
                    refreshReceiverStates(context, listener);
                }

                // migratedVersion climbs past each threshold, so later steps see the version
                // reached so far. Example: previousVersion 1503 skips the 1401 and 1501 steps and
                // runs the 1504 step. It then cancels the alarm (below 2202), sets the update
                // flag, and cleans the key store if supported, since 1503 <= 3001.
                int migratedVersion = previousVersion;
                if (migratedVersion < 1401) {
                    resyncAccounts(listener);
                    migratedVersion = 1401;
                }

                if (migratedVersion < 1501) {
                    migrateToVersion1501(context, listener);
                    migratedVersion = 1501;
                }

                if (migratedVersion < 1504) {
                    migrateToVersion1504(context, listener);
                    migratedVersion = 1504;
                }

                // This last step does not raise migratedVersion, as no later threshold reads it.
                if (migratedVersion < 2202) {
                    cancelBoundReachedIntent(context);
                }

                if (previousVersion < 8701) {
                    prefs.edit().putBoolean("prefs:launchedFromAppUpdate", true).apply();
                }

                // Clean the key store when updating from version code 3001 or older
                if (previousVersion <= 3001 && BuildVersion.supportsKeyStore()) {
                    cleanKeyStore();
                }

                // Written after the steps; with 8701 stored, every threshold check above is false
                // on the next run.
                prefs.edit().putInt("prefs:previousAppVersion", 8701).apply();
                refreshCompanionAccounts(listener, context);

                Logger.logDebug(logTag, "Application bumped from " + previousVersion + " to 8701");
                break;
        }
    }
}
