/*
 * Records the result of an exchange operation. A successful exchange is first diffed into ticket
 * data, and the exchange row itself is then written whatever its status. saveExchange is static,
 * so other tasks, such as the payment task, can upsert exchanges with their own resolver.
 */
package com.raldatra.android.sync.task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.http.model.Exchange;
import com.raldatra.android.http.model.response.ExchangeResponse;
import com.raldatra.android.provider.ProviderContract.Exchanges;
import com.raldatra.android.sync.diff.TicketDiff;
import com.raldatra.android.util.Logger;

public class ExchangeCompletionTask extends CompletionTask<ExchangeResponse> {
    public static final String TAG = Logger.truncateTag("ExchangeCompletionTask");
    private final ContentResolver resolver2;

    public ExchangeCompletionTask(Context context, Account2 account, CompletionListener listener) {
        super(context, account, listener);
        resolver2 = context.getContentResolver();
    }

    /**
     * Upserts one exchange: it queries the id-specific URI, updates when a row exists and
     * otherwise inserts into the collection URI; the boolean passed to toContentValues differs
     * between the two paths.
     */
    public static void saveExchange(ContentResolver resolver, Exchange exchange) {
        Cursor cursor = resolver.query(Exchanges.forId(exchange.id),
                new String[]{"exchange_id"}, null, null, null);
        try {
            if (CursorUtils2.hasRows(cursor)) {
                resolver.update(Exchanges.forId(exchange.id), exchange.toContentValues(false), null, null);
            } else {
                resolver.insert(Exchanges.exchangesUri, exchange.toContentValues(true));
            }
        } finally {
            CursorUtils2.closeCursor(cursor);
        }
    }

    @Override
    protected void applyDiff(ExchangeResponse response, SyncResult syncResult) {
        if (response.exchange == null) {
            // A response without an exchange leaves the database untouched and the SyncResult
            // empty, so the listener gets onSuccess.
            return;
        }

        // Only a SUCCESS status is diffed into tickets; every other status is still saved below.
        if (response.exchange.status == Exchange.ExchangeStatus.SUCCESS) {
            TicketDiff.create(getAccount(), getResolver(), getCache()).syncWithResult(response, syncResult);
        }

        saveExchange(resolver2, response.exchange);
    }
}
