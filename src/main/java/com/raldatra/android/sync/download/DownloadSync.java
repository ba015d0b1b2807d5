/*
 * Runs one download pass of account data from the API into the content provider. sync() first
 * fetches the account payload when the request needs detail, then picks at most one PNR path:
 * incremental fetch, refresh of rows flagged locally, or loading older PNRs before a date taken
 * from the extras. Each path runs its Retrofit call synchronously and hands the body to a diff
 * object. That object writes through the shared ContentResolver and file cache and records counts
 * in the shared SyncResult, and the path then may advance the account's since-markers. Network and
 * diff failures are counted in the SyncResult stats rather than thrown to the caller.
 */
package com.raldatra.android.sync.download;

import static com.raldatra.android.util.Logger.logDebug;
import static com.raldatra.android.util.Logger.logErrorWithThrowable;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.ServiceStatusManager;
import com.raldatra.android.http.model.Organization;
import com.raldatra.android.http.model.SyncResponse;
import com.raldatra.android.http.model.response.BookingMetaResponse;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.SyncSpec;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.diff.PreferenceSuggestionsDiff;
import com.raldatra.android.sync.diff.ProfileDiff;
import com.raldatra.android.sync.graph.GraphDiffException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import retrofit2.Response;

public final class DownloadSync {
    private static final String LOG_TAG = "a";
    private final Context context;

    private final Account2 account;
    private final ApiClient api;
    private final HttpFileCache cache;
    private final SyncSpec request;
    private final Bundle extras;
    private final SyncResult syncResult;
    private final ContentResolver resolver;

    /**
     * Private, so instances come from create(). The API client and ContentResolver are taken once
     * here and used by every sync step of this instance, and each instance gets its own new
     * HttpFileCache.
     */
    private DownloadSync(Context context, SyncSpec request, Bundle extras, SyncResult syncResult, Account2 account) {
        this.context = context;
        this.resolver = context.getContentResolver();
        this.api = account.getApiClient();
        this.cache = new HttpFileCache(context);
        this.request = request;
        this.extras = extras;
        this.syncResult = syncResult;
        this.account = account;
    }

    /**
     * Broadcasts only when some organization carries a message; otherwise the stored service
     * status is left as it was.
     */
    private void notifyServiceStatus(MetaAccountResponse response) {
        Organization.OrganizationMessage message = findFirstStatus(response);

        if (message != null) {
            broadcastServiceStatus(message.message, message.link, message.foregroundColor, message.backgroundColor);
        }
    }

    public static DownloadSync create(Context context, SyncSpec request, Bundle extras, SyncResult syncResult, Account2 account) {
        return new DownloadSync(context, request, extras, syncResult, account);
    }

    /**
     * Incremental PNR fetch from the account's last since-marker. Returns true whenever the HTTP
     * call succeeded, even with a null body, and false for an unsuccessful status; an IOException
     * propagates to sync().
     */
    private boolean syncPnrs() throws IOException {
        Response<BookingMetaResponse> response = api.getPnrs(request.requestContext, account.getLastPnrsSyncSince()).execute();

        if (response == null || !response.isSuccessful()) {
            return false;
        }

        BookingMetaResponse model = response.body();
        if (model != null) {
            ProfileDiff diff = ProfileDiff.create(account, resolver, cache);
            diff.syncWithOptions(model, syncResult, request.hasPnrsFull(), false);

            // Markers are advanced only after the diff returns, so a diff exception leaves the
            // since value unchanged and the next sync asks for the same window again.
            account.markPnrsSynced();
            account.setLastPnrsSyncSince(model.meta.since);
        }
        return true;
    }

    /**
     * Fetches the account payload from the last user since-marker, with the same true/false
     * contract as syncPnrs().
     */
    private boolean syncOrders() throws IOException {
        Response<MetaAccountResponse> response = api.getUser(request.requestContext, account.getLastUserSyncSince()).execute();

        if (response == null || !response.isSuccessful()) {
            return false;
        }

        // 204 No Content is handled as an empty response
        MetaAccountResponse model;
        // Retrofit gives a null body for 204, so the empty model keeps the sync marked as done
        // instead of skipping the block below.
        if (response.code() == 204) {
            model = new MetaAccountResponse();
        } else {
            model = response.body();
        }

        if (model != null) {
            PreferenceSuggestionsDiff diff = PreferenceSuggestionsDiff.create(account, resolver, cache);
            diff.syncWithOptions(model, syncResult, false, request.hasUserFull());
            notifyServiceStatus(model);

            SyncResponse sync = model.meta;
            // The since-marker is kept when meta is absent, but the user sync is still marked as
            // done.
            if (sync != null) {
                account.setLastUserSyncSince(sync.since);
            }
            account.markUserSynced();
        }
        return true;
    }

    /**
     * Returns the first non-null status we can find in the organization list of the response.
     */
    private static Organization.OrganizationMessage findFirstStatus(MetaAccountResponse model) {
        Organization.OrganizationMessage first = null;

        List<Organization> organizations = model.organizations;
        if (organizations != null) {
            for (Organization organization : organizations) {
                // Only the first message of each organization is looked at. If it is null, first
                // stays null and the search moves to the next organization, so the result is the
                // first non-null leading message. Example: organizations with messages [null, A]
                // and [B] yield B.
                for (Organization.OrganizationMessage message : organization.messages) {
                    if (first == null) {
                        first = message;
                        break;
                    }
                }
            }
        }
        return first;
    }

    private interface PnrProjection {
        String[] PNR_COLUMNS = {
                "pnr_id",
        };
    }

    /**
     * Ids of PNR rows whose needs-refresh flag is non-zero, read from column 0 of the
     * single-column projection. Returns an empty list when the provider gives a null cursor, and
     * the cursor is closed in finally even if reading throws.
     */
    public static List<String> queryPnrsNeedingRefresh(ContentResolver resolver) {
        Cursor cursor = null;

        try {
            cursor = resolver.query(
                    ProviderContract.Pnrs.pnrsUri,
                    PnrProjection.PNR_COLUMNS,
                    "pnr_needs_refresh != 0",
                    null,
                    null);
            if (cursor != null) {
                return CursorQuery.from(cursor).getStrings(0);
            }

        } finally {
            CursorUtils2.closeQuietly(cursor);
        }
        return Collections.emptyList();
    }

    /**
     * Load more PNRs.
     */
    private boolean loadMorePnrs() throws IOException {
        // The before-date comes from the sync extras; if the key is absent the value is null and
        // is sent as is.
        String beforeDate = extras.getString("com.raldatra.android.extra.LOAD_MORE_PNRS_BEFORE_DATE");
        Response<BookingMetaResponse> response = api.getPnrsByDate(request.requestContext, beforeDate).execute();

        if (response == null || !response.isSuccessful()) {
            return false;
        }

        BookingMetaResponse model = response.body();
        if (model != null) {
            ProfileDiff diff = ProfileDiff.create(account, resolver, cache);
            // Unlike syncPnrs(), this touches neither the since-marker nor the synced flag, so
            // loading older pages leaves incremental sync where it was.
            diff.syncWithOptions(model, syncResult, false, false);
        }
        return true;
    }

    /**
     * Stores the status in ServiceStatusManager before broadcasting, so a receiver that reads the
     * manager sees the new values. The local broadcast carries the same four values as extras.
     */
    private void broadcastServiceStatus(String message, String link, String fontColor, String bgColor) {
        logDebug(LOG_TAG, "Service status changed. message=" + message + " link=" + link);
        ServiceStatusManager.getInstance(context).setStatus(message, link, fontColor, bgColor);
        synchronized (this) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("com.raldatra.android.action.SERVICE_STATUS_CHANGED")
                            .putExtra("com.raldatra.android.extra.STATUS_MESSAGE", message)
                            .putExtra("com.raldatra.android.extra.STATUS_LINK", link)
                            .putExtra("com.raldatra.android.extra.FONT_COLOR", fontColor)
                            .putExtra("com.raldatra.android.extra.BG_COLOR", bgColor));
        }
    }

    /**
     * Reloads the PNRs flagged as needing a refresh.
     */
    private boolean syncPnrsByIds() throws IOException {
        // An empty list returns false without any network call, so the outcome reports no PNR
        // change.
        List<String> pnrIds = queryPnrsNeedingRefresh(resolver);

        if (pnrIds.isEmpty()) {
            return false;
        }

        Response<BookingMetaResponse> response = api.getPnrsByIds(request.requestContext, pnrIds).execute();

        if (response == null || !response.isSuccessful()) {
            return false;
        }

        BookingMetaResponse model = response.body();
        if (model != null) {
            ProfileDiff diff = ProfileDiff.create(account, resolver, cache);
            diff.syncWithOptions(model, syncResult, false, false);
        }
        return true;
    }

    /**
     * Each flag is true when its step got a successful HTTP response. It stays false when the step
     * was skipped, failed or threw.
     */
    public static final class SyncOutcome {
        public boolean pnrsChanged;
        public boolean ordersChanged;
    }

    /**
     * The account and PNR sections sit in separate try blocks, so an error in the first still lets
     * the PNR step run. The PNR branches are exclusive and checked in this order: incremental,
     * refresh by ids, load-more. Example: a request that includes PNRs and is also a refresh runs
     * only syncPnrs().
     */
    public SyncOutcome sync() {
        SyncOutcome outcome = new SyncOutcome();

        if (request.needsDetail()) {
            try {
                outcome.ordersChanged = syncOrders();
            } catch (IOException e) {
                logErrorWithThrowable(LOG_TAG, "Error reading from network", e);
                syncResult.stats.numIoExceptions++;

            } catch (GraphDiffException e) {
                logErrorWithThrowable(LOG_TAG, "Error doing the diff", e);
                // Diff failures count as parse errors and are also reported to Crashlytics, while
                // network errors are only counted.
                syncResult.stats.numParseExceptions++;
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        try {
            if (request.includesPnrs()) {
                outcome.pnrsChanged = syncPnrs();

            } else if (request.isPnrsRefresh()) {
                outcome.pnrsChanged = syncPnrsByIds();

            } else if (request.isPnrsLoadMore()) {
                outcome.pnrsChanged = loadMorePnrs();
            }

        } catch (IOException e) {
            logErrorWithThrowable(LOG_TAG, "Error reading from network", e);
            syncResult.stats.numIoExceptions++;

        } catch (GraphDiffException e) {
            logErrorWithThrowable(LOG_TAG, "Error doing the diff", e);
            syncResult.stats.numParseExceptions++;
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return outcome;
    }
}
