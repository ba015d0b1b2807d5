/*
 * Applies an order response after its command completes by running a seat diff with the base
 * task's account, resolver and cache; the listener then hears success or failure from the
 * resulting SyncResult.
 */
package com.raldatra.android.sync.task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.OrderResponse;
import com.raldatra.android.sync.diff.SeatDiff;

public final class ContentCompletionTask extends CompletionTask<OrderResponse> {
    public ContentCompletionTask(Context context, Account2 account, CompletionListener listener) {
        super(context, account, listener);
    }

    @Override
    protected void applyDiff(OrderResponse response, SyncResult syncResult) {
        ContentResolver resolver = getResolver();
        SeatDiff.create(getAccount(), resolver, getCache()).syncWithResult(response, syncResult);
    }
}
