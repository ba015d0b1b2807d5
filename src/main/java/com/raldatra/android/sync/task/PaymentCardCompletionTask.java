/*
 * Applies a payment card response after its command completes through a reservation diff built
 * with the base task's account, resolver and cache.
 */
package com.raldatra.android.sync.task;

import android.content.Context;
import android.content.SyncResult;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.PaymentCardResponse;
import com.raldatra.android.sync.diff.ReservationDiff;
import com.raldatra.android.util.Logger;

public class PaymentCardCompletionTask extends CompletionTask<PaymentCardResponse> {
    public static final String TAG = Logger.truncateTag("PaymentCardCompletionTask");

    public PaymentCardCompletionTask(Context context, Account2 account, CompletionListener listener) {
        super(context, account, listener);
    }

    @Override
    protected void applyDiff(PaymentCardResponse response, SyncResult syncResult) {
        // Called from doInBackground; the listener learns the outcome from syncResult afterwards.
        ReservationDiff.create(getAccount(), getResolver(), getCache()).syncWithResult(response, syncResult);
    }
}
