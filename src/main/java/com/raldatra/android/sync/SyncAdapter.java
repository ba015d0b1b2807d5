package com.raldatra.android.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldatra.android.CaptainApplication;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.PreferenceStoreBase;
import com.raldatra.android.content.IntentRetrier;
import com.raldatra.android.content.PnrsRefreshReceiver;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.download.DownloadSync;
import com.raldatra.android.sync.upload.UploadCounter;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.LocaleUtils2;
import com.raldatra.android.util.Logger;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The {@link AbstractThreadedSyncAdapter} implementation of the application.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

    private static final String TAG = Logger.truncateTag("SyncAdapter");
    /**
     * Base delay of the exponential backoff used for retrying the pnrs refresh.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10L);
    private final CaptainApplication app;
    private final androidx.localbroadcastmanager.content.LocalBroadcastManager localBroadcastManager;

    public SyncAdapter(Context context) {
        super(context, false);
        localBroadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);

        final Context appContext = context.getApplicationContext();
        // The adapter needs the CaptainApplication to look up accounts, so any other application
        // context is rejected at construction.
        if (!(appContext instanceof CaptainApplication)) {
            throw new IllegalArgumentException(
                    "The application context must be a " + CaptainApplication.class.getName());
        }
        app = (CaptainApplication) appContext;
    }

    /**
     * Returns the uri flagged as CALLER_IS_SYNCADAPTER with an optional path.
     *
     * @param uri The uri to mark
     * @param path The optional uri path
     * @return The marked uri
     */
    public static Uri withOptionalPath(Uri uri, String path) {
        // Both null and empty paths are skipped, leaving the uri unchanged apart from the sync
        // adapter flag.
        if (!TextUtils.isEmpty(path)) {
            uri = uri.buildUpon().appendPath(path).build();
        }
        return ProviderContract.withCallerSyncAdapter(uri);
    }

    private Account2 findAccount(Account account) {
        // Matches on account name only; returns null if no Account2 has that name.
        for (Account2 acc : app.getAccounts()) {
            if (acc.getAccountName().equals(account.name)) {
                return acc;
            }
        }
        return null;
    }

    /**
     * Detects and applies any version upgrade migration to the account. Will return any sync
     * spec to execute if a migration occurred.
     *
     * @param account The account to migrate.
     * @return The SyncSpec to run, or null.
     */
    private SyncSpec runVersionMigrations(Account2 account) {
        PreferenceStoreBase store = account.getPreferences();
        int currentVersion = store.getInt("prefs:appVersionCode", 0);
        SyncSpec spec = null;

        // Stores below version 4101, including a missing value read as 0, force a full pnrs and
        // user resync.
        if (currentVersion < 4101) {
            account.markPnrsSyncStale();
            account.setLastPnrsSyncSince(null);
            spec = SyncSpec.pnrsFullAppSpec();
        }

        if (currentVersion < 4101) {
            account.markUserSyncStale();
            account.setLastUserSyncSince(null);
            spec = spec != null
                    ? SyncSpec.merge(spec, SyncSpec.fullAppSync())
                    : SyncSpec.fullAppSync();
        }

        // Update app version number if nothing happened.
        if (spec == null && currentVersion < 8701) {
            store.edit()
                    .putInt("prefs:appVersionCode", 8701)
                    .apply();
        }
        return spec;
    }

    private void broadcastFirstSyncState(FirstSyncState state) {
        Intent intent = new Intent("com.raldatra.android.action.FIRST_SYNC_STATE")
                .putExtra("com.raldatra.android.extra.FIRST_SYNC_STATE", state.getValue());
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Broadcasts a load more completed message to the application.
     */
    private void broadcastLoadMoreCompleted() {
        Intent intent = new Intent("com.raldatra.android.action.LOAD_MORE_COMPLETED");
        localBroadcastManager.sendBroadcast(intent);
    }

    private void syncAccount(Context context, Account2 account, Bundle extras, SyncResult syncResult) {
        SyncTriggerManager manager = SyncTriggerManager.getInstance();
        manager.onSyncStart(account);

        System.currentTimeMillis();

        // Use provided spec if any and run migrations for the user currently syncing.
        SyncSpec syncTypes = SyncSpec.fromBundle(extras, account);
        SyncSpec migrationSpec = runVersionMigrations(account);
        // merge returns the provided spec unchanged when no migration applies.
        syncTypes = SyncSpec.merge(syncTypes, migrationSpec);

        runSync(context, account, syncTypes, extras, syncResult);

        manager.onSyncComplete(account);
    }

    private void runSync(
            Context context, Account2 account, SyncSpec spec, Bundle extras, SyncResult syncResult
    ) {
        // Stays null when the spec includes nothing, which turns off the conflict correction
        // below.
        UploadCounter.UploadCounts uploadCounts = null;
        // Are we going to upload anything?
        if (spec.includesAny()) {
            // count what will need to be uploaded
            uploadCounts =
                    UploadCounter.create(context, spec, syncResult, account).computeCounts();

            // Pending pnr uploads force a pnrs refresh so server state is pulled back after
            // uploading, and stored pnrs sync progress is reset.
            if (uploadCounts.uploadCount > 0) {
                spec = SyncSpec.merge(spec, SyncSpec.pnrsAppSpec());
                account.markPnrsSyncStale();
            }

            if (uploadCounts.pendingCount > 0) {
                spec = SyncSpec.merge(spec, SyncSpec.userRefreshApp());
                account.markUserSyncStale();
            }
        }

        if (spec.needsSync()) {
            // Keep track of the language used for this sync.
            Locale locale = LocaleUtils.getLocale(context);

            // Check if this is the first account sync attempt
            FirstSyncState firstSyncState = account.getFirstSyncState();

            // Mark the first sync as started until it succeeds.
            if (firstSyncState == FirstSyncState.NONE || firstSyncState == FirstSyncState.FAILED) {
                firstSyncState = FirstSyncState.STARTED;
                account.setFirstSyncState(firstSyncState);
                broadcastFirstSyncState(firstSyncState);
            }

            // If it is a full user sync reset the stored user state
            if (spec.hasUserFull()) {
                account.markUserSyncStale();
                account.setLastUserSyncSince(null);
            }

            // If it is a full pnrs sync reset the stored pnrs state
            if (spec.hasPnrsFull()) {
                account.markPnrsSyncStale();
                account.setLastPnrsSyncSince(null);
            }

            // run the downloading synchronization
            DownloadSync.SyncOutcome outcome =
                    DownloadSync.create(context, spec, extras, syncResult, account).sync();

            // Uploaded items that changed during the download are not counted as conflicts.
            if (uploadCounts != null) {
                if (outcome.ordersChanged) {
                    syncResult.stats.numConflictDetectedExceptions -= uploadCounts.pendingCount;
                }
                if (outcome.pnrsChanged) {
                    syncResult.stats.numConflictDetectedExceptions -= uploadCounts.uploadCount;
                }
            }
            PreferenceStoreBase store = account.getPreferences();

            // These branches are exclusive: a refresh reschedules itself, a load more notifies
            // listeners, and a full sync records the new version only if the matching data
            // actually changed.
            if (spec.isPnrsRefresh()) {
                int retryIndex = IntentRetrier.getRetryIndexFrom(extras);
                schedulePnrsRefresh(account, retryIndex);
            } else if (spec.isPnrsLoadMore()) {
                broadcastLoadMoreCompleted();
            } else if (spec.hasPnrsFull() && spec.hasUserFull()) {
                /*
                 * Full sync.
                 */
                if (outcome.pnrsChanged && outcome.ordersChanged) {
                    store.edit().putInt("prefs:appVersionCode", 8701).apply();
                }
            } else if (spec.hasPnrsFull()) {
                /*
                 * Pnrs sync only.
                 */

                if (outcome.pnrsChanged) {
                    store.edit().putInt("prefs:appVersionCode", 8701).apply();
                }
            } else if (spec.hasUserFull()) {
                if (outcome.ordersChanged) {
                    store.edit().putInt("prefs:appVersionCode", 8701).apply();
                }
            }
            // Handle first sync
            if (firstSyncState == FirstSyncState.STARTED) {
                FirstSyncState finalState;
                // && binds tighter than ||: the first sync fails if the account never synced, or
                // if detail was requested but not synced.
                if (spec.needsDetail() && !account.hasUserSyncTime() || !account.hasPnrsSyncTime()) {
                    finalState = FirstSyncState.FAILED;
                } else {
                    finalState = FirstSyncState.SUCCEED;
                }
                account.setFirstSyncState(finalState);
                broadcastFirstSyncState(finalState);
            }

            // Record the language of the last successful full sync.
            if (spec.hasUserFull() && spec.hasPnrsFull()) {
                String language = LocaleUtils2.formatLocaleTag(locale);
                store.edit().putString("prefs:lastFullSyncLanguage", language).apply();
            }
        }
    }

    private void schedulePnrsRefresh(Account2 account, int retryIndex) {
        Context context = getContext();

        // no more pnrs needs to be refreshed. Disable the PnrsRefreshReceiver to clean things up.
        if (DownloadSync.queryPnrsNeedingRefresh(context.getContentResolver()).isEmpty()) {
            PnrsRefreshReceiver.setEnabled(context, false);
            return;
        }

        // Some pnrs still need a refresh: retry later
        Intent intent = PnrsRefreshReceiver.createIntent(context, account.getAccountName());
        // enable the PnrsRefreshReceiver to receive the retry broadcast from our retrier.
        PnrsRefreshReceiver.setEnabled(context, true);
        IntentRetrier retrier = new IntentRetrier(
                context,
                new IntentRetrier.ExponentialBackoffPolicy(TIMEOUT_MILLIS, 4)
        );
        retrier.retryWithBroadcast(intent, retryIndex);
    }

    /**
     * Called by the Android system in response to a request to run the sync adapter.
     */
    @Override
    public void onPerformSync(Account ac, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Context context = getContext();

        // find the Account2 corresponding to this account
        Account2 account = findAccount(ac);
        // Accounts unknown to the app, or marked not syncable, finish without touching syncResult.
        if (account == null) {
            return;
        }

        // Skip accounts that must not be synced.
        if (!account.isAuthenticated()) {
            return;
        }

        syncAccount(context, account, extras, syncResult);
    }
}
