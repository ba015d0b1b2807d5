/*
 * Applies a cards response after its command completes through a booking diff built with the
 * account, resolver and cache shared by the base task.
 */
package com.raldatra.android.sync.task;

import android.content.Context;
import android.content.SyncResult;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.CardsResponse;
import com.raldatra.android.sync.diff.BookingDiff;
import com.raldatra.android.util.Logger;

public class CardCompletionTask extends CompletionTask<CardsResponse> {
    public static final String TAG = Logger.truncateTag("CardCompletionTask");

    public CardCompletionTask(Context context, Account2 account, CompletionListener listener) {
        super(context, account, listener);
    }

    @Override
    protected void applyDiff(CardsResponse response, SyncResult syncResult) {
        // Any error this diff records in syncResult makes the base task call onFailure instead of
        // onSuccess.
        BookingDiff.create(getAccount(), getResolver(), getCache()).syncWithResult(response, syncResult);
    }
}
