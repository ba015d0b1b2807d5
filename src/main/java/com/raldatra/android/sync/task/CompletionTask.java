/*
 * Base for the tasks that apply a server response to the local database after an asynchronous
 * command. A caller executes the task with one response, and doInBackground passes it to the
 * subclass's applyDiff together with a fresh SyncResult. onPostExecute then runs on the main
 * thread and reports onSuccess or onFailure, depending on whether that result holds an error.
 * Subclasses reach the shared account, content resolver and HTTP file cache through the protected
 * getters.
 */
package com.raldatra.android.sync.task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.AsyncTask;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.sync.cache.HttpFileCache;
import com.raldatra.android.sync.graph.GraphDiffException;
import com.raldatra.android.util.Logger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The abstract task run after asynchronous commands are done.
 */
public abstract class CompletionTask<T extends BaseResponse> extends AsyncTask<T, Void, SyncResult> {
    /**
     * Callback told on the main thread how the task ended; it may be null, in which case nothing
     * is reported.
     */
    public interface CompletionListener {
        void onFailure();

        void onSuccess();
    }

    public static final String TAG = Logger.truncateTag("BookCompletionTask");

    private final Account2 account;
    private final CompletionListener listener;
    private final ContentResolver resolver;
    private final HttpFileCache cache;

    protected CompletionTask(Context context, Account2 account, CompletionListener listener) {
        this.account = account;
        this.listener = listener;
        resolver = context.getContentResolver();
        cache = new HttpFileCache(context);
    }

    protected Account2 getAccount() {
        return account;
    }

    protected ContentResolver getResolver() {
        return resolver;
    }

    protected HttpFileCache getCache() {
        return cache;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected SyncResult doInBackground(T... params) {
        SyncResult syncResult = new SyncResult();
        try {
            // Only the first response is used: executing with no argument throws
            // ArrayIndexOutOfBoundsException, and extra arguments are ignored.
            applyDiff(params[0], syncResult);
        } catch (GraphDiffException e) {
            Logger.logErrorWithThrowable(TAG, "Error doing the diff", e);
            FirebaseCrashlytics.getInstance().recordException(e);
            // Counting a parse exception makes syncResult.hasError() true, so the listener's
            // onFailure runs instead of onSuccess.
            syncResult.stats.numParseExceptions++;
        }
        return syncResult;
    }

    @Override
    protected void onPostExecute(SyncResult syncResult) {
        if (syncResult.hasError()) {
            if (listener != null) {
                listener.onFailure();
            }
        } else {
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    /**
     * Applies the diff related to the operation inside the background thread.
     *
     * @param response   The response containing the data for the diff.
     * @param syncResult The sync result to set the error on {@code syncResult#stats}.
     */
    protected abstract void applyDiff(T response, SyncResult syncResult) throws GraphDiffException;
}
