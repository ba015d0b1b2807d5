/*
 * Runs exchange work off the main thread, one task per intent action: confirming an exchange
 * through the API, polling a pending exchange, or loading its state from the local provider. Every
 * task records its result as an ExchangeState in a shared per-id map through storeAndNotify.
 * storeAndNotify then posts the state to the main looper for the single listener that a bound
 * client sets. Confirm and get requests merge the server response into the content provider before
 * they publish a state. The get task reschedules itself through IntentRetrier while the exchange
 * stays pending, using exponential backoff.
 */
package com.raldatra.android;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.TaskIntentService;
import com.raldatra.android.content.IntentRetrier;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.http.HttpStatusCodes;
import com.raldatra.android.http.ResponseMapper;
import com.raldatra.android.http.model.Exchange;
import com.raldatra.android.http.model.request.ExchangeRequest;
import com.raldatra.android.http.model.response.ExchangeResponse;
import com.raldatra.android.http.model.response.ResponseErrors;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.diff.TicketDiff;
import com.raldatra.android.sync.graph.GraphDiffException;
import com.raldatra.android.sync.task.ExchangeCompletionTask;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public final class ExchangeService extends TaskIntentService {

    /**
     * Passed to the TaskIntentService constructor as this service's timeout of one minute, in
     * milliseconds.
     */
    private static final long serviceTimeout = TimeUnit.MINUTES.toMillis(1);

    private static final long retryDelay = TimeUnit.SECONDS.toMillis(10);
    /**
     * Shared by every rescheduled GET: a 10 second base delay, with the second constructor
     * argument, 60, handed to the policy as is.
     */
    private static final IntentRetrier.ExponentialBackoffPolicy dispatchPolicy = new IntentRetrier.ExponentialBackoffPolicy(retryDelay, 60);

    /**
     * Returned by onBind, so a client bound in the same process can reach this service and call
     * setListener or getEntry.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * Only one observer at a time. It is read on the main thread when each posted update runs, not
     * when the update is stored.
     */
    private ExchangeListener listener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Latest state per exchange id, written from task threads and read by getEntry. Every access
     * synchronizes on this map object. A null value can be stored here (see InitExchangeTask).
     */
    private ArrayMap<String, ExchangeState> entries = new ArrayMap<>();
    /**
     * Columns that queryExchange requests from the provider; the resulting row is handed to
     * Exchange.fromCursor.
     */
    private final String[] projection = new String[]{"exchange_id", "exchange_cents", "exchange_currency", "exchange_messages", "exchange_penalty_cents", "exchange_status"};

    /**
     * Returns its argument unchanged, so map keys and the ids sent to the API and the provider are
     * the same string.
     */
    public static String toExchangeId(String exchangePnrId) {
        return exchangePnrId;
    }

    public static Intent createServiceIntent(Context context) {
        return new Intent(context, ExchangeService.class);
    }

    /**
     * Only CONFIRM carries the pnr revision; ConfirmExchangeTask sends it as the request's pnr
     * revision.
     */
    public static TaskIntent createConfirmIntent(Context context, String userId, String exchangePnrId, String exchangePnrIdRevision) {
        final TaskIntent intent = TaskIntent.create(context, ExchangeService.class);
        intent.setAction("com.raldatra.android.action.CONFIRM")
                .putExtra("com.raldatra.android.extra.EXCHANGE_ID", exchangePnrId)
                .putExtra("com.raldatra.android.extra.EXCHANGED_PNR_REVISION", exchangePnrIdRevision)
                .putExtra("com.raldatra.android.extra.USER_ID", userId);
        return intent;
    }

    /**
     * GetExchangeTask also rebuilds this intent to schedule its own next poll.
     */
    public static TaskIntent createGetIntent(Context context, String userId, String exchangePnrId) {
        final TaskIntent intent = TaskIntent.create(context, ExchangeService.class);
        intent.setAction("com.raldatra.android.action.GET")
                .putExtra("com.raldatra.android.extra.EXCHANGE_ID", exchangePnrId)
                .putExtra("com.raldatra.android.extra.USER_ID", userId);
        return intent;

    }

    public static TaskIntent createInitIntent(Context context, String userId, String exchangePnrId) {
        final TaskIntent intent = TaskIntent.create(context, ExchangeService.class);
        intent.setAction("com.raldatra.android.action.INIT")
                .putExtra("com.raldatra.android.extra.EXCHANGE_ID", exchangePnrId)
                .putExtra("com.raldatra.android.extra.USER_ID", userId);
        return intent;

    }

    public ExchangeService() {
        super(serviceTimeout);
    }

    /**
     * A null or empty id gives null. A missing entry, or a stored null, gives a fresh status-1
     * state that is not put in the map, so any non-empty id always yields a non-null state.
     */
    public ExchangeState getEntry(String exchangePnrId) {
        if (TextUtils.isEmpty(exchangePnrId)) return null;
        ExchangeState entry;
        synchronized (entries) {
            entry = entries.get(exchangePnrId);
        }
        if (entry == null) {
            entry = new ExchangeState.ExchangeStateBuilder()
                    .setStatus(1)
                    .build();
        }
        return entry;
    }

    public void setListener(ExchangeListener listener) {
        this.listener = listener;
    }

    /**
     * The state is stored first and posted second, so when the listener runs, getEntry already
     * returns this state or a later one.
     */
    private void storeAndNotify(String pnrId, ExchangeState exchangeState) {
        synchronized (entries) {
            entries.put(pnrId, exchangeState);
        }
        postUpdate(pnrId, exchangeState);
    }

    /**
     * Listener callbacks always reach the main looper, whichever task thread stored the state.
     */
    private void postUpdate(String pnrId, ExchangeState entry) {
        mainHandler.post(new DispatchUpdateRunnable(pnrId, entry));
    }

    /**
     * The booking-graph merge and the exchange save share one try block. A GraphDiffException from
     * the merge therefore skips the save; it is reported to Crashlytics and not rethrown, and the
     * caller still publishes a state.
     */
    private void applyResponse(Account2 account, ExchangeResponse response) {
        try {
            final ContentResolver contentResolver = getContentResolver();
            // Merge the booking graph.
            TicketDiff.create(account, contentResolver, new HttpFileCache(this)).sync(response);
            // Save the exchange explicitly.
            final Exchange exchange = response.exchange;
            if (exchange != null) {
                ExchangeCompletionTask.saveExchange(contentResolver, exchange);
            }
        } catch (GraphDiffException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Uses the first error the server sent. With no error object, or one without errors, it falls
     * back to the given string resource.
     */
    private String errorMessage(ResponseMapper.Result<ExchangeResponse> result, int defaultRes) {
        final ResponseErrors errors = result.error;
        if (errors != null && errors.hasErrors()) {
            return result.error.firstError();
        }
        return getString(defaultRes);
    }

    /**
     * Returns null when the provider has no row for the id. The cursor is closed in finally
     * whether or not a row was read.
     */
    private Exchange queryExchange(String exchangePnrId) {
        final ContentResolver cr = getContentResolver();
        final Cursor cursor = cr.query(ProviderContract.Exchanges.forId(exchangePnrId), projection, null, null, null);
        try {
            if (CursorUtils2.moveToFirst(cursor)) {
                return Exchange.fromCursor(cursor);
            }
            return null;
        } finally {
            CursorUtils2.close(cursor);
        }
    }

    @Override
    protected Task createTask(Intent intent, String action, int id) {
        // Any action other than these three yields null.
        switch (action) {
            case "com.raldatra.android.action.CONFIRM":
                return new ConfirmExchangeTask(intent, id);
            case "com.raldatra.android.action.GET":
                return new GetExchangeTask(intent, id);
            case "com.raldatra.android.action.INIT":
                return new InitExchangeTask(intent, id);
            default:
                return null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // super.onBind is still called, but its return value is replaced by the local binder.
        super.onBind(intent);
        return binder;
    }

    /**
     * Called on the main thread with the id and the state as it was stored.
     */
    public interface ExchangeListener {
        void onExchangeChanged(String exchangePnrId, ExchangeState entry);
    }

    public static final class ExchangeState {

        // Maps the exchange status to the state code used by the summary screen.
        public static int statusFor(Exchange exchange) {
            // A null exchange, a null status, or any status not listed below maps to 1. For
            // example, DELAYED maps to 7 and PENDING maps to 5.
            if (exchange == null) return 1;
            if (exchange.status != null) {
                switch (exchange.status) {
                    case SUCCESS:
                        return 6;
                    case ERROR:
                        return 8;
                    case DELAYED:
                        return 7;
                    case PENDING:
                        return 5;
                    case WAITING_FOR_PAYMENT:
                        return 4;
                    case WAITING_FOR_CONFIRMATION:
                        return 2;
                }
            }
            return 1;
        }

        public final int status;
        public final String subtitle;
        public final String title;

        private ExchangeState(int status, String title, String subtitle) {
            this.status = status;
            this.title = title;
            this.subtitle = subtitle;
        }

        public static final class ExchangeStateBuilder {

            /**
             * Stays 0 if setStatus is never called; every builder in this service calls it.
             */
            private int status;
            private String title;
            private String subtitle;

            public ExchangeState build() {
                return new ExchangeState(status, title, subtitle);
            }

            public ExchangeStateBuilder setSubtitle(String subtitle) {
                this.subtitle = subtitle;
                return this;
            }

            public ExchangeStateBuilder setTitle(String title) {
                this.title = title;
                return this;
            }

            public ExchangeStateBuilder setStatus(int status) {
                this.status = status;
                return this;
            }
        }

    }

    public final class LocalBinder extends Binder {

        /**
         * Returns the live service object itself, so the binder only works for clients in the same
         * process.
         */
        ExchangeService getService() {
            return ExchangeService.this;
        }

    }

    private final class ConfirmExchangeTask extends Task {

        public ConfirmExchangeTask(Intent intent, int id) {
            super(intent, id);
        }

        @Override
        protected void process(Intent intent) {
            final String exchangePnrId = intent.getStringExtra("com.raldatra.android.extra.EXCHANGE_ID");
            final String exchangePnrIdRevision = intent.getStringExtra("com.raldatra.android.extra.EXCHANGED_PNR_REVISION");
            final String userId = intent.getStringExtra("com.raldatra.android.extra.USER_ID");
            final String exchangeId = toExchangeId(exchangePnrId);

            // A task cancelled before it starts stores nothing and sends no request.
            if (isCancelled()) {
                return;
            }

            final Account2 account = findAccount(userId);
            final ApiClient apiClient = account.getApiClient();

            // Published before the network call, so the listener sees status 3 while the request
            // is in flight.
            storeAndNotify(exchangeId, new ExchangeState.ExchangeStateBuilder()
                    .setStatus(3)
                    .build());

            Response<ExchangeResponse> response = null;
            try {

                final ExchangeRequest request = ExchangeRequest.builder().setPnrRevision(exchangePnrIdRevision).build();
                // When execute throws an IOException, response stays null, and the finally block
                // still maps and publishes a result.
                response = apiClient.updateExchange(exchangePnrId, request).execute();

            } catch (IOException e) {
                // No network.
            } finally {
                final ResponseMapper.Result<ExchangeResponse> result = ResponseMapper.toResult(response);
                if (!result.isSuccessful()) {
                    // Example: a network failure leaves response null, which gives status 2 and
                    // the no-network text unless the result carries server errors. An HTTP error
                    // response gives status 8 and the generic text.
                    final int errorRes = response == null ? R.string.ui_errors_http_noNetwork : R.string.ui_errors_http_generic;
                    final int status = response == null ? 2 : 8;
                    storeAndNotify(exchangeId, new ExchangeState.ExchangeStateBuilder()
                            .setStatus(status)
                            .setTitle(errorMessage(result, errorRes))
                            .setSubtitle(getString(R.string.ui_pnr_exchange_summary_errorContactByMail))
                            .build());
                } else {
                    // The provider is updated before the state is published, so a listener that
                    // reloads from the provider sees the new rows.
                    applyResponse(account, result.value);
                    storeAndNotify(exchangeId, new ExchangeState.ExchangeStateBuilder()
                            .setStatus(ExchangeState.statusFor(result.value.exchange))
                            .build());
                }
            }

        }

    }

    private final class GetExchangeTask extends Task {

        public GetExchangeTask(Intent intent, int id) {
            super(intent, id);
        }

        @Override
        protected void process(Intent intent) {
            final String exchangePnrId = intent.getStringExtra("com.raldatra.android.extra.EXCHANGE_ID");
            final String userId = intent.getStringExtra("com.raldatra.android.extra.USER_ID");
            final String exchangeId = toExchangeId(exchangePnrId);

            if (isCancelled()) {
                return;
            }

            // We only want to refresh data if it's still pending.
            final Exchange exchange = queryExchange(exchangePnrId);

            // Polling stops here, publishing nothing, when there is no local row or the stored
            // exchange is no longer PENDING.
            if (exchange == null || exchange.status != Exchange.ExchangeStatus.PENDING) {
                return;
            }

            // Notify that the exchange is pending.
            final ExchangeState currentState = getEntry(exchangeId);
            // Skips a duplicate status-5 notification when the map already holds 5 for this id.
            if (currentState == null || currentState.status != 5) {
                storeAndNotify(exchangeId, new ExchangeState.ExchangeStateBuilder().setStatus(5).build());
            }
            // Query the state of the exchange.

            final Account2 account = findAccount(userId);
            final ApiClient apiClient = account.getApiClient();

            boolean ended = false;
            boolean shouldRetry = false;
            Response<ExchangeResponse> response = null;
            try {
                response = apiClient.getExchange(exchangePnrId).execute();
            } catch (IOException e) {
                // No network.
            } finally {
                final ResponseMapper.Result<ExchangeResponse> result = ResponseMapper.toResult(response);
                if (result.isSuccessful()) {
                    applyResponse(account, result.value);
                    final ExchangeState newState = new ExchangeState.ExchangeStateBuilder()
                            .setStatus(ExchangeState.statusFor(result.value.exchange))
                            .build();
                    storeAndNotify(exchangeId, newState);
                    // Example: a SUCCESS response maps to 6, so ended is true and no retry
                    // follows. A PENDING response maps to 5 and keeps polling.
                    ended = newState.status != 5;
                    shouldRetry = !ended;
                } else {
                    // A failure whose httpCode HttpStatusCodes.isClientError reports as a client
                    // error ends polling with an unknown-state error. Any other failure falls
                    // through to a retry.
                    shouldRetry = !HttpStatusCodes.isClientError(result.httpCode);
                    if (!shouldRetry) {
                        final ExchangeState newState = new ExchangeState.ExchangeStateBuilder()
                                .setStatus(8)
                                .setTitle(getString(R.string.ui_pnr_exchange_summary_errorUnknownState))
                                .setSubtitle(getString(R.string.ui_pnr_exchange_summary_errorUnknownStateSubtitle))
                                .build();
                        storeAndNotify(exchangeId, newState);
                    }
                }
                if (shouldRetry) {
                    // Schedule a retry if we expect a change of state.
                    final ExchangeState entry = getEntry(exchangeId);
                    if (entry != null && entry.status == 5) {
                        final TaskIntent getIntent = createGetIntent(ExchangeService.this, userId, exchangePnrId);
                        // Retry later
                        final IntentRetrier retrier = new IntentRetrier(ExchangeService.this, dispatchPolicy);
                        // The retry index comes from the intent that started this run and is
                        // passed with the new GET intent to a retrier built on dispatchPolicy.
                        final boolean scheduled = retrier.retryWithService(getIntent, IntentRetrier.getRetryIndex(intent));
                        // When the retrier does not schedule, the exchange is marked 8 with the
                        // unknown-state texts instead of staying at 5 with no poll pending.
                        if (!scheduled) {
                            // Notify that we have failed and can't retry.
                            final ExchangeState newState = new ExchangeState.ExchangeStateBuilder()
                                    .setStatus(8)
                                    .setTitle(getString(R.string.ui_pnr_exchange_summary_errorUnknownState))
                                    .setSubtitle(getString(R.string.ui_pnr_exchange_summary_errorUnknownStateSubtitle))
                                    .build();
                            storeAndNotify(exchangeId, newState);
                        }
                    }
                }
            }
        }

    }

    private final class InitExchangeTask extends Task {

        public InitExchangeTask(Intent intent, int id) {
            super(intent, id);
        }

        @Override
        protected void process(Intent intent) {
            final String exchangePnrId = intent.getStringExtra("com.raldatra.android.extra.EXCHANGE_ID");
            final String userId = intent.getStringExtra("com.raldatra.android.extra.USER_ID");
            final String exchangeId = toExchangeId(exchangePnrId);

            if (isCancelled()) {
                return;
            }

            // Reads only the locally stored exchange; no network call is made.
            final Exchange exchange = queryExchange(exchangePnrId);
            final ExchangeState state = exchange == null ? null :  new ExchangeState.ExchangeStateBuilder()
                    .setStatus(ExchangeState.statusFor(exchange))
                    .build();

            // With no local row, null is stored and posted. The listener receives null, and
            // getEntry then falls back to its default status-1 state.
            storeAndNotify(exchangeId, state);
        }

    }

    private final class DispatchUpdateRunnable implements Runnable {

        /**
         * The id and state are captured when the update is posted, so the listener gets that exact
         * state even if the map has changed since.
         */
        private final String exchangeId;
        private final ExchangeState entry;

        public DispatchUpdateRunnable(String exchangeId, ExchangeState entry) {
            this.exchangeId = exchangeId;
            this.entry = entry;
        }

        @Override
        public void run() {
            // With no listener set, the update is dropped here, though the map still holds it for
            // later getEntry calls.
            if (listener != null) {
                listener.onExchangeChanged(exchangeId, this.entry);
            }
        }
    }

}
