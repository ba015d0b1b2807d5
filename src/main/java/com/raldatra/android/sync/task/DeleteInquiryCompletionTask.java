/*
 * Applies a booking meta response once an inquiry deletion completes, passing it to an order diff
 * built with the account, resolver and cache from the base task.
 */
package com.raldatra.android.sync.task;

import android.content.Context;
import android.content.SyncResult;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.BookingMetaResponse;
import com.raldatra.android.sync.diff.OrderDiff;
import com.raldatra.android.util.Logger;

public class DeleteInquiryCompletionTask extends CompletionTask<BookingMetaResponse> {
    public static final String TAG = Logger.truncateTag("DeleteInquiryCompletionTask");

    public DeleteInquiryCompletionTask(Context context, Account2 account, CompletionListener listener) {
        super(context, account, listener);
    }

    @Override
    protected void applyDiff(BookingMetaResponse response, SyncResult syncResult) {
        // Runs on the background thread started by execute.
        OrderDiff.create(getAccount(), getResolver(), getCache()).syncWithResult(response, syncResult);
    }
}
