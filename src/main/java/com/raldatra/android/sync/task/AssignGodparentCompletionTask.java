/*
 * Applies a meta account response after its command completes by running a preference diff with
 * the account, resolver and cache held by the base task.
 */
package com.raldatra.android.sync.task;

import android.content.Context;
import android.content.SyncResult;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.sync.diff.PreferenceDiff;
import com.raldatra.android.util.Logger;

public class AssignGodparentCompletionTask extends CompletionTask<MetaAccountResponse> {
    public static final String TAG = Logger.truncateTag("AssignGodparentCompletionTask");

    public AssignGodparentCompletionTask(Context context, Account2 account, CompletionListener listener) {
        super(context, account, listener);
    }

    @Override
    protected void applyDiff(MetaAccountResponse response, SyncResult syncResult) {
        // Runs inside doInBackground, so errors written to syncResult turn into onFailure on the
        // main thread.
        PreferenceDiff.create(getAccount(), getResolver(), getCache()).syncWithResult(response, syncResult);
    }
}
