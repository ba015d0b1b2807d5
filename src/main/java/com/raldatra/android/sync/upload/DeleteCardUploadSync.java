/*
 * Pushes local card deletions to the server and then removes the confirmed cards from the
 * database. UploadSync queries the raw cards URI for the account's rows that match this class's
 * selection, calls buildRequest once per row, and passes the ids of successful requests to
 * onSynced. onSynced deletes those rows and applies an empty meta account diff.
 */
package com.raldatra.android.sync.upload;

import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.provider.ProviderContract.Cards;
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
 * Will delete the user's cards.
 */
public class DeleteCardUploadSync extends DeletedUploadSync {
    private static final String TAG = Logger.truncateTag("UploadSyncDeleteCard");

    private DeleteCardUploadSync(Context context, Account2 account) {
        // card_id is the id collected for each row; passenger_user_id is compared with the
        // account's user id.
        super(context, account, Passengers.rawCardsUri(), CardColumns.columns, "card_id",
                "passenger_user_id");
    }

    public static DeleteCardUploadSync create(Context context, Account2 account) {
        return new DeleteCardUploadSync(context, account);
    }

    @Override
    protected String getSelection() {
        // Replaces the inherited selection so that cards with card_client_side = 1 are never sent
        // for deletion, even when they are flagged locally.
        return "Cards.sync_deleted_locally = 1 AND Cards.card_client_side <> 1";
    }

    @Override
    protected void onElementFailed(String elementId, String message) {

    }

    @Override
    protected Response buildRequest(Cursor cursor, SyncResult syncResult) throws IOException {
        // Column 0 is card_id, the first entry of CardColumns.columns.
        String userId = cursor.getString(0);
        return httpClient.deleteCard(userId).execute();
    }

    @Override
    protected void onSynced(List<String> elementIds, SyncResult syncResult) {
        // With no deletion confirmed there is nothing to remove and no diff runs.
        if (elementIds.isEmpty()) {
            return;
        }
        // delete all the non client side cards from the database
        int cardDeleted = resolver.delete(ProviderContract.withCallerSyncAdapter(Cards.cardsUri),
                SqlHelper.inClause("card_id", elementIds) + " AND card_client_side <> ?",
                new String[] { "1" });

        // checks the deletion is clean
        if (cardDeleted != elementIds.size()) {
            // A count mismatch, say 2 rows deleted for 3 confirmed ids, is logged and counted as a
            // parse exception, which marks the sync result as failed.
            Logger.logError(TAG, "Error doing the card delete sync, " + cardDeleted + " element deleted on " + elementIds
                    .size() + " to delete");
            syncResult.stats.numParseExceptions++;
        }

        // apply an empty meta account diff
        try {
            // A GraphDiffException here is logged, counted as a parse exception and reported to
            // Crashlytics rather than thrown.
            PreferenceDiff.create(account, resolver, cache).syncWithResult(new MetaAccountResponse(), syncResult);
        } catch (GraphDiffException e) {
            Logger.logErrorWithThrowable(TAG, "Error doing the card delete sync", e);
            syncResult.stats.numParseExceptions++;
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    interface CardColumns {
        String[] columns = { "card_id", "card_client_side" };
    }
}
