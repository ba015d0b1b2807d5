/*
 * Pushes local passenger deletions to the server, then removes the confirmed passengers from the
 * database. UploadSync selects the account's rows flagged sync_deleted_locally through the
 * inherited selection, calls buildRequest once per row, and passes the ids of successful requests
 * to onSynced. onSynced deletes those rows and applies an empty meta account diff.
 */
package com.raldatra.android.sync.upload;

import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.provider.ProviderContract.Passengers;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.sync.diff.PreferenceDiff;
import com.raldatra.android.sync.graph.GraphDiffException;
import com.raldatra.android.util.Logger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.stream.MalformedJsonException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.List;

import retrofit2.Response;

/**
 * Will delete the user's passengers.
 */
public class DeletePassengerUploadSync extends DeletedUploadSync {
    private static final String TAG = Logger.truncateTag("UploadSyncDeletePassenger");

    private DeletePassengerUploadSync(Context context, Account2 account) {
        // passenger_id is both the only projected column and the id collected per row;
        // passenger_user_id is matched against the account's user id.
        super(context, account, Passengers.rawUri(), PassengerColumns.columns, "passenger_id",
                "passenger_user_id");
    }

    public static DeletePassengerUploadSync create(Context context, Account2 account) {
        return new DeletePassengerUploadSync(context, account);
    }

    @Override
    protected void onElementFailed(String elementId, String message) {

    }

    @Override
    protected Response buildRequest(Cursor cursor, SyncResult syncResult) throws IOException {
        String userId = cursor.getString(0);
        // Column 0 is passenger_id, the single entry of PassengerColumns.columns.
        return httpClient.deletePassenger(userId).execute();
    }

    @Override
    protected void onSynced(List<String> elementIds, SyncResult syncResult) {
        // The server confirmed nothing, so no row is deleted and no diff runs.
        if (elementIds.isEmpty()) {
            return;
        }
        // delete all the passengers from the database
        int cardDeleted = resolver.delete(ProviderContract.withCallerSyncAdapter(Passengers.passengersUri),
                SqlHelper.inClause("passenger_id", elementIds), null);

        // checks the deletion is clean
        if (cardDeleted != elementIds.size()) {
            // If fewer rows are deleted than ids confirmed, say 1 of 2, the mismatch is logged and
            // counted as a parse exception, which marks the sync result as having an error.
            Logger.logError(TAG, "Error doing the passenger delete sync, " + cardDeleted + " element deleted on " +
                    elementIds
                            .size() + " to delete");
            syncResult.stats.numParseExceptions++;
        }

        // apply an empty meta account diff
        try {
            // A GraphDiffException from the diff is logged, counted as a parse exception and sent
            // to Crashlytics instead of propagating.
            PreferenceDiff.create(account, resolver, cache).syncWithResult(new MetaAccountResponse(), syncResult);
        } catch (GraphDiffException e) {
            Logger.logErrorWithThrowable(TAG, "Error doing the passenger delete sync", e);
            syncResult.stats.numParseExceptions++;
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    interface PassengerColumns {
        String[] columns = { "passenger_id" };
    }
}
