/*
 * Applies an account response to local data once its command completes, passing it to a user
 * suggestions diff built from the base task's account, resolver and cache.
 */
package com.raldatra.android.sync.task;

import android.content.Context;
import android.content.SyncResult;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.AccountResponse;
import com.raldatra.android.sync.diff.UserSuggestionsDiff;
import com.raldatra.android.util.Logger;

public class AccountCompletionTask extends CompletionTask<AccountResponse> {
    public static final String TAG = Logger.truncateTag("AccountCompletionTask");

    public AccountCompletionTask(Context context, Account2 account, CompletionListener listener) {
        super(context, account, listener);
    }

    @Override
    protected void applyDiff(AccountResponse response, SyncResult syncResult) {
        // Runs on the background thread; whatever the diff records in syncResult decides between
        // the listener's onSuccess and onFailure.
        UserSuggestionsDiff.create(getAccount(), getResolver(), getCache()).syncWithResult(response, syncResult);
    }
}
