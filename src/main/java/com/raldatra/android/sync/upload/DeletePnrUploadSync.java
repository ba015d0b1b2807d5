/*
 * Pushes local PNR deletions to the server and reflects the confirmed ones locally. UploadSync
 * selects the account's rows flagged sync_deleted_locally, calls buildRequest per row, and passes
 * the successful ids to onSynced. Instead of deleting rows directly, onSynced builds a booking
 * meta response that lists those ids as deleted and runs a profile diff on it.
 */
package com.raldatra.android.sync.upload;

import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.SyncResponse;
import com.raldatra.android.http.model.response.BookingMetaResponse;
import com.raldatra.android.provider.ProviderContract.Pnrs;
import com.raldatra.android.sync.diff.ProfileDiff;
import com.raldatra.android.sync.graph.GraphDiffException;
import com.raldatra.android.util.Logger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * Will delete the user's pnrs (sending requests to server and deleting data in database).
 */
public class DeletePnrUploadSync extends DeletedUploadSync {
    private static final String TAG = Logger.truncateTag("UploadSyncDeletePnr");

    private DeletePnrUploadSync(Context context, Account2 account) {
        // pnr_id is the id collected per row; pnr_user_id is matched against the account's user
        // id.
        super(context, account, Pnrs.rawUri(), PnrColumns.columns, "pnr_id",
                "pnr_user_id");
    }

    public static DeletePnrUploadSync create(Context context, Account2 account) {
        return new DeletePnrUploadSync(context, account);
    }

    @Override
    protected void onElementFailed(String elementId, String message) {

    }

    @Override
    protected Response buildRequest(Cursor cursor, SyncResult syncResult) throws IOException {
        String pnrId = cursor.getString(0);
        // Column 0 is pnr_id, the single entry of PnrColumns.columns.
        return httpClient.deletePnr(pnrId).execute();
    }

    @Override
    protected void onSynced(List<String> elementIds, SyncResult syncResult) {
        // report the deletion locally by diffing a response listing the deleted pnrs
        BookingMetaResponse bookingMetaResponse = new BookingMetaResponse();
        bookingMetaResponse.meta = new SyncResponse();
        bookingMetaResponse.meta.deleted = new SyncResponse.Deletions();
        // The ids are copied into a new list. Unlike the other delete syncs, there is no empty
        // check here, so when every request failed the diff still runs with an empty list.
        bookingMetaResponse.meta.deleted.pnrIds = new ArrayList<>(elementIds);
        try {
            // A GraphDiffException is logged, counted as a parse exception and reported to
            // Crashlytics without propagating.
            ProfileDiff.create(account, resolver, cache).syncWithResult(bookingMetaResponse, syncResult);
        } catch (GraphDiffException e) {
            Logger.logErrorWithThrowable(TAG, "Error doing the pnrs option delete sync", e);
            syncResult.stats.numParseExceptions++;
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    interface PnrColumns {
        String[] columns = { "pnr_id" };
    }
}
