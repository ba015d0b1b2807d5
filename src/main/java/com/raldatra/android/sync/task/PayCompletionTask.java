/*
 * Applies a payment response locally: the response first goes through a passenger diff, then each
 * exchange it carries is upserted with the same saveExchange that the exchange task uses.
 */
package com.raldatra.android.sync.task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.Exchange;
import com.raldatra.android.http.model.response.PaymentResponse;
import com.raldatra.android.sync.diff.PassengerDiff;
import com.raldatra.android.util.Logger;

public class PayCompletionTask extends CompletionTask<PaymentResponse> {
    public static final String TAG = Logger.truncateTag("PayCompletionTask");

    public PayCompletionTask(Context context, Account2 account, CompletionListener listener) {
        super(context, account, listener);
    }

    @Override
    protected void applyDiff(PaymentResponse response, SyncResult syncResult) {
        ContentResolver resolver = getResolver();
        PassengerDiff.create(getAccount(), resolver, getCache()).syncWithResult(response, syncResult);
        // A null exchanges list skips the upserts; the passenger diff has already run either way,
        // and the exchange writes never touch syncResult.
        if (response.exchanges != null) {
            for (Exchange exchange : response.exchanges) {
                ExchangeCompletionTask.saveExchange(resolver, exchange);
            }
        }
    }
}
