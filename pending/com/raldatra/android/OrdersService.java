/*
 * Handles order work on a background service: the static factories build intents, and
 * onHandleIntent dispatches each one by its action string to import, refresh or sync. Every
 * handler first checks that the account session is connected. Import posts order ids to the orders
 * API and schedules a retry through RetryScheduler when the call fails. Refresh and sync read
 * order ids from the content provider, fetch them through fetchOrdersForScope and apply the
 * payload in storeOrders. The content resolver and sync helper created in onCreate are shared by
 * the handlers and the query helpers.
 */
package com.raldatra.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.raldatra.android.accounts.AccountSession;
import com.raldatra.android.app.BaseIntentService;
import com.raldatra.android.content.RetryScheduler;
import com.raldatra.android.database.CursorReader;
import com.raldatra.android.database.Cursors;
import com.raldatra.android.database.Selections;
import com.raldatra.android.http.HttpStatusUtils;
import com.raldatra.android.http.ResponseHandler;
import com.raldatra.android.http.model.IdFilter;
import com.raldatra.android.http.model.SyncBody;
import com.raldatra.android.http.model.request.OrdersRequest;
import com.raldatra.android.http.model.request.SyncScope;
import com.raldatra.android.http.model.response.OrderPayload;
import com.raldatra.android.http.model.response.OrdersResponse;
import com.raldatra.android.http.model.response.SyncRequest;
import com.raldatra.android.provider.ProviderUris;
import com.raldatra.android.sync.SyncNotifier;
import com.raldatra.android.sync.SyncTracker;
import com.raldatra.android.sync.error.SyncException;
import com.raldatra.android.sync.helper.SyncHelper;
import com.raldatra.android.sync.synchronizers.OrdersSynchronizer;
import com.raldatra.android.sync.synchronizers.SyncRequestSender;
import com.raldatra.android.sync.task.ImportOrdersTask;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.StringLists;
import com.raldatra.android.util.stream.OrderIdExtractor;
import com.raldatra.android.util.stream.StreamCollectors;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * An {@link android.app.IntentService} that performs synchronization.
 */
public final class OrdersService extends BaseIntentService {

    private static final String TAG = Logger.tag("OrderSyncService");

    /**
     * Delay handed to RetryScheduler.Backoff, together with 10, for every import retry in
     * importOrders.
     */
    private static final long SYNC_RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(30);
    /**
     * Delay handed to RetryScheduler.Backoff, together with 4, when refreshPnrOrders finds flagged
     * rows left after a fetch.
     */
    private static final long REFRESH_RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(10);

    /**
     * Both fields are set in onCreate, which runs before any onHandleIntent call, so the handlers
     * and query helpers use them without null checks.
     */
    private ContentResolver contentResolver;
    private SyncHelper syncHelper;

    /**
     * Builds an {@link android.content.Intent} that imports the given orders into the account of the
     * mobile app.
     *
     * @param context  A context.
     * @param orderIds A list of order identifiers.
     * @return An intent.
     */
    public static Intent createImportIntent(Context context, List<String> orderIds) {
        // importOrders reads the ids back from the ORDER_IDS extra, and every retry path rebuilds
        // its intent through this factory, so the same ids are sent again.
        return new Intent(context, OrdersService.class)
                .setAction("com.raldatra.android.action.IMPORT_ORDERS")
                .putExtra("com.raldatra.android.extra.ORDER_IDS", StringLists.encode(orderIds));
    }

    /**
     * Builds an {@link android.content.Intent} that refreshes all orders with a <code>pnr_needs_refresh</code> flag.
     *
     * @param context A context.
     * @return An intent.
     */
    public static Intent createRefreshIntent(Context context) {
        return new Intent(context, OrdersService.class)
                .setAction("com.raldatra.android.action.REFRESH_ORDERS_WITH_NEEDS_REFRESH_PNRS");
    }

    /**
     * Builds an {@link Intent} that synchronizes order in user scope.
     *
     * @param context A context.
     * @return An intent.
     */
    public static Intent createUserSyncIntent(Context context) {
        // Same action as createSyncIntent; the IS_USER_REQUEST flag makes syncOrders ask for USER
        // scope instead of APP scope.
        return createSyncIntent(context).putExtra("com.raldatra.android.extra.IS_USER_REQUEST", true);
    }

    /**
     * Builds an {@link Intent} that synchronizes order in app scope.
     *
     * @param context A context.
     * @return An intent.
     */
    public static Intent createSyncIntent(Context context) {
        return new Intent(context, OrdersService.class).setAction("com.raldatra.android.action.SYNC_ORDERS");
    }

    /**
     * Creates an {@link android.app.IntentService} instance.
     */
    public OrdersService() {
        // TAG is also the worker name passed to the base service.
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance and later handed to OrdersSynchronizer in storeOrders.
        syncHelper = new SyncHelper(this);
        contentResolver = getContentResolver();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.debug(TAG, "onHandleIntent(" + intent + ")");

        if (intent == null) {
            return;
        }

        // Any action not listed here throws UnsupportedOperationException, so each new intent
        // factory needs a matching case.
        switch (intent.getAction()) {
            case "com.raldatra.android.action.IMPORT_ORDERS": {
                importOrders(intent);
                break;
            }

            case "com.raldatra.android.action.REFRESH_ORDERS_WITH_NEEDS_REFRESH_PNRS": {
                refreshPnrOrders(intent);
                break;
            }

            case "com.raldatra.android.action.SYNC_ORDERS": {
                syncOrders(intent);
                break;
            }

            default: {
                throw new UnsupportedOperationException("Unknown action: " + intent.getAction());
            }
        }
    }


    /**
     * Sends the intent's ids to the import endpoint in APP scope and turns the outcome into a
     * retry, an import task, or nothing. SyncNotifier is marked finished on every path except a
     * disconnected session and an unexpected throwable.
     */
    private void importOrders(Intent intent) {
        final AccountSession session = getSession();
        if (!session.isConnected()) {
            Logger.debug(TAG, "doImportOrders(" + intent + ") - useless since we are not connected");
            return;
        }

        final ArrayList<String> orderIds = intent.getStringArrayListExtra("com.raldatra.android.extra.ORDER_IDS");

        final Response<OrdersResponse> response;
        try {
            response = session.getOrdersApi()
                    .importOrders(SyncScope.APP, new OrdersRequest(orderIds))
                    .execute();

        } catch (IOException e) {
            // Network error - retry later
            final Intent retryIntent = createImportIntent(this, orderIds);
            // The attempt number is read from the incoming intent while the retry intent is built
            // fresh, so the retry count carries over from one delivery to the next.
            final int attempt = RetryScheduler.getAttempt(intent);
            new RetryScheduler(this, new RetryScheduler.Backoff(SYNC_RETRY_DELAY_MILLIS, 10)).schedule(retryIntent, attempt);
            SyncNotifier.markFinished(session.getAccount());
            return;

        } catch (Throwable t) {
            // Unexpected error - retry later and propagate
            final Intent retryIntent = createImportIntent(this, orderIds);
            final int attempt = RetryScheduler.getAttempt(intent);
            new RetryScheduler(this, new RetryScheduler.Backoff(SYNC_RETRY_DELAY_MILLIS, 10)).schedule(retryIntent, attempt);
            // Unlike the IOException branch, this branch does not call markFinished: the retry is
            // scheduled and the throwable is rethrown to the caller.
            throw t;
        }

        if (response == null || !response.isSuccessful()) {
            // Retries only when there is no response or the status is not a client error. For
            // example, a 503 is retried and a 404 is not, yet both reach markFinished.
            if (response == null || !HttpStatusUtils.isClientError(response.code())) {
                // Server error - retry later
                final Intent retryIntent = createImportIntent(this, orderIds);
                final int attempt = RetryScheduler.getAttempt(intent);
                new RetryScheduler(this, new RetryScheduler.Backoff(SYNC_RETRY_DELAY_MILLIS, 10)).schedule(retryIntent, attempt);
            }

            SyncNotifier.markFinished(session.getAccount());

        } else {
            // Successfully retrieved - fire an import task
            new ImportOrdersTask(this, session, null).execute(response.body());
            SyncNotifier.markFinished(session.getAccount());
        }
    }

    /**
     * Fetches the orders whose PNR rows carry the refresh flag, then queries again. Any row still
     * flagged schedules one more delivery of the refresh intent instead of looping within this
     * call.
     */
    private void refreshPnrOrders(Intent intent) {
        final AccountSession session = getSession();
        if (!session.isConnected()) {
            Logger.debug(TAG, "doRefreshOrdersWithNeedsRefreshPnrs(" + intent + ") - Call is useless since we are not connected");
            return;
        }

        // Get all orders to refresh
        List<String> orderIds = queryOrderIdsNeedingRefresh();
        // Returning here skips SyncTracker entirely, so no start/stop pair is recorded when
        // nothing is flagged.
        if (orderIds.isEmpty()) {
            // All orders are updated
            return;
        }

        // Track sync duration
        SyncTracker.getInstance().start(session);

        // Retrieve PNR orders from API and store them
        fetchOrders(session, orderIds);

        // Track sync end
        SyncTracker.getInstance().stop(session);

        // Schedule another refresh if needed
        orderIds = queryOrderIdsNeedingRefresh();
        // This second query sees the flags as storeOrders left them; an empty result means every
        // order was refreshed.
        if (orderIds.isEmpty()) {
            return;
        }

        final Intent retryIntent = createRefreshIntent(this);
        final int attempt = RetryScheduler.getAttempt(intent);
        // The attempt number comes from the incoming intent, so successive refresh deliveries are
        // counted by the scheduler.
        new RetryScheduler(this, new RetryScheduler.Backoff(REFRESH_RETRY_DELAY_MILLIS, 4)).schedule(retryIntent, attempt);
    }

    /**
     * Fetches every stored order id. The tracker starts before the query and stops after it, so an
     * empty orders table still records a start/stop pair.
     */
    private void syncOrders(Intent intent) {
        final AccountSession session = getSession();
        if (!session.isConnected()) {
            Logger.debug(TAG, "doSyncOrders(" + intent + ") - Call is useless since we are not connected");
            return;
        }

        // Track sync duration
        SyncTracker.getInstance().start(session);

        // Get all order identifiers to sync
        final List<String> orderIds = queryAllOrderIds();
        // A missing extra defaults to false, which selects APP scope.
        final boolean isUserRequest = intent.getBooleanExtra("com.raldatra.android.extra.IS_USER_REQUEST", false);

        if (!orderIds.isEmpty()) {
            fetchOrdersForScope(session, orderIds, isUserRequest);
        }

        // Track sync end
        SyncTracker.getInstance().stop(session);
    }

    private void fetchOrders(AccountSession session, List<String> orderIds) {
        // Refresh fetches always use APP scope.
        fetchOrdersForScope(session, orderIds, false);
    }

    /**
     * The response stays null when execute throws. Any throwable other than IOException still
     * passes through finally before it propagates, so whether anything gets stored then depends on
     * ResponseHandler.from.
     */
    private void fetchOrdersForScope(AccountSession session, List<String> orderIds, boolean isUserRequest) {
        Response<OrderPayload> response = null;
        try {
            response = session.getOrdersApi()
                    .getOrders(isUserRequest ? SyncScope.USER : SyncScope.APP, orderIds).execute();

        } catch (IOException e) {
            Logger.error(TAG, "Error while retrieving orders", e);

        } finally {
            // Always try to do something with the remote payload
            final ResponseHandler.Result<OrderPayload> result = ResponseHandler.from(response);
            // storeOrders runs only when the handler reports a value, so the payload passed on is
            // never an absent result.
            if (result.isPresent()) {
                storeOrders(session, orderIds, result.value);
            }
        }
    }

    /**
     * Applies the payload, then finds the requested ids that are missing from it and, for those
     * that still have PNR rows, sends a sync request naming them. Example: requested {A, B, C}
     * with payload ids {A, C} after IdFilter gives orphans {B}; if B has PNR rows, the request
     * carries [B].
     */
    private void storeOrders(AccountSession session, List<String> orderIds, OrderPayload payload) {
        try {
            // Apply the payload
            OrdersSynchronizer.create(session, contentResolver, syncHelper).apply(payload);

            // Find those which have been deleted
            final Set<String> gonePnrIds = OrderIdExtractor.from(payload.getOrders()).filter(IdFilter.defaults()).collect(StreamCollectors.toSet());

            // Re-sync them
            final Set<String> orphanOrderIds = new HashSet<>(orderIds);
            // Works on a copy, so the caller's orderIds list is left unchanged.
            orphanOrderIds.removeAll(gonePnrIds);
            if (!orphanOrderIds.isEmpty()) {
                // Column 0 of OrderPnrColumns is order_id, so this list holds the orphaned order
                // ids that have stored PNRs.
                final List<String> orderIdsToSync = queryOrdersByIds(orphanOrderIds);

                if (!orderIdsToSync.isEmpty()) {
                    // The nested body and ids objects must be created before orderIds can be set
                    // on them.
                    final SyncRequest request = new SyncRequest();
                    request.body = new SyncBody();
                    request.body.ids = new SyncBody.Ids();
                    request.body.ids.orderIds = orderIdsToSync;

                    SyncRequestSender.create(getSession(), getContentResolver(), new SyncHelper(this))
                            .send(request);
                }
            }

        } catch (SyncException e) {
            // The SyncException is only reported and then swallowed, so callers such as
            // refreshPnrOrders carry on to their follow-up query.
            Crashlytics.logException(e);
        }
    }

    /**
     * Returns the order_id column of PNR rows that are flagged for refresh and linked to an order.
     * A null cursor yields an empty list, and the cursor is closed even if reading throws.
     */
    private List<String> queryOrderIdsNeedingRefresh() {
        final Cursor cursor = contentResolver.query(ProviderUris.PNRS.uri,
                                                    OrderColumns.PROJECTION,
                                                    Selections.and("pnr_needs_refresh != 0",
                                                                   "pnr_order_id IS NOT NULL"),
                                                    null,
                                                    null);
        try {
            return cursor != null ? CursorReader.of(cursor).getStringColumn(0) : Collections.<String>emptyList();
        } finally {
            Cursors.close(cursor);
        }
    }

    private List<String> queryOrdersByIds(Set<String> orderIds) {
        // Limits the query to PNR rows whose order_id is in the given set; column 0 of the result
        // is read back.
        final Cursor cursor = contentResolver.query(ProviderUris.PNRS.uri, OrderPnrColumns.PROJECTION, Selections.in("order_id", orderIds), null, null);
        try {
            return cursor != null ? CursorReader.of(cursor).getStringColumn(0) : Collections.<String>emptyList();
        } finally {
            Cursors.close(cursor);
        }
    }

    private List<String> queryAllOrderIds() {
        // With no selection, every row of ORDERS is returned.
        final Cursor cursor = contentResolver.query(ProviderUris.ORDERS.uri, OrderColumns.PROJECTION, null, null, null);
        try {
            return cursor != null ? CursorReader.of(cursor).getStringColumn(0) : Collections.<String>emptyList();
        } finally {
            Cursors.close(cursor);
        }
    }

    /**
     * getStringColumn(0) depends on order_id staying first in this projection.
     */
    private interface OrderPnrColumns {

        String[] PROJECTION = new String[]{
                "order_id",
                "pnr_id",
        };
    }

    /**
     * Single-column projection shared by the PNRS and ORDERS queries; index 0 is order_id in both.
     */
    private interface OrderColumns {

        String[] PROJECTION = new String[]{
                "order_id",
        };
    }

}
