/*
 * Applies an inquiry response after its command completes by running a card diff with the account,
 * resolver and cache held by the base task.
 */
package com.raldatra.android.sync.task;

import android.content.Context;
import android.content.SyncResult;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.InquiryResponse;
import com.raldatra.android.sync.diff.CardDiff;
import com.raldatra.android.util.Logger;

public class InquiryCompletionTask extends CompletionTask<InquiryResponse> {
    public static final String TAG = Logger.truncateTag("InquiryCompletionTask");

    public InquiryCompletionTask(Context context, Account2 account, CompletionTask.CompletionListener listener) {
        super(context, account, listener);
    }

    @Override
    protected void applyDiff(InquiryResponse response, SyncResult syncResult) {
        // Errors recorded here in syncResult lead to onFailure on the main thread.
        CardDiff.create(getAccount(), getResolver(), getCache()).syncWithResult(response, syncResult);
    }
}
