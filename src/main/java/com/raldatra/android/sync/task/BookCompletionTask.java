/*
 * Applies a book response to local data after its command completes, handing it to an itinerary
 * diff built with the base task's account, resolver and cache.
 */
package com.raldatra.android.sync.task;

import android.content.Context;
import android.content.SyncResult;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.BookResponse;
import com.raldatra.android.sync.diff.ItineraryDiff;
import com.raldatra.android.util.Logger;

public class BookCompletionTask extends CompletionTask<BookResponse> {
    public static final String TAG = Logger.truncateTag("BookCompletionTask");

    public BookCompletionTask(Context context, Account2 account, CompletionListener listener) {
        super(context, account, listener);
    }

    @Override
    protected void applyDiff(BookResponse response, SyncResult syncResult) {
        // Called from doInBackground with the single response passed to execute.
        ItineraryDiff.create(getAccount(), getResolver(), getCache()).syncWithResult(response, syncResult);
    }
}
