/*
 * Pushes local payment card deletions to the server, then deletes the confirmed rows from the
 * database. UploadSync selects the account's rows flagged sync_deleted_locally, calls buildRequest
 * per row, and passes the successful ids to onSynced, which removes those payment cards and
 * applies an empty meta account diff.
 */
package com.raldatra.android.sync.upload;

import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.MetaAccountResponse;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.provider.ProviderContract.PaymentCards;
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

public final class DeletePaymentCardUploadSync extends DeletedUploadSync {
    private static final String TAG = Logger.truncateTag("UploadSyncDeletePaymentCard");

    private DeletePaymentCardUploadSync(Context context, Account2 account) {
        // payment_card_id is the id collected per row, and payment_card_user_id is matched against
        // the account's user id.
        super(context, account, PaymentCards.rawUri(), PaymentCardColumns.columns, "payment_card_id",
                "payment_card_user_id");
    }

    public static DeletePaymentCardUploadSync create(Context context, Account2 account) {
        return new DeletePaymentCardUploadSync(context, account);
    }

    @Override
    protected void onElementFailed(String elementId, String message) {

    }

    @Override
    protected Response buildRequest(Cursor cursor, SyncResult syncResult) throws IOException {
        // Column 0 is payment_card_id, the single entry of PaymentCardColumns.columns.
        String paymentCardId = cursor.getString(0);
        return httpClient.deletePaymentCard(paymentCardId).execute();
    }

    @Override
    protected void onSynced(List<String> elementIds, SyncResult syncResult) {
        // No confirmed id means no row is deleted and the diff is skipped.
        if (elementIds.isEmpty()) {
            return;
        }
        // delete all the paymentCards from the database
        int paymentCardDeleted = resolver.delete(ProviderContract.withCallerSyncAdapter(PaymentCards.paymentCardsUri),
                SqlHelper.inClause("payment_card_id", elementIds), null);

        // checks the deletion is clean
        if (paymentCardDeleted != elementIds.size()) {
            // Deleting fewer rows than there are confirmed ids, for instance 4 of 5, is logged and
            // counted as a parse exception, so the sync result reports an error.
            Logger.logError(TAG, "Error doing the paymentCard delete sync, " + paymentCardDeleted + " element deleted on " +
                    elementIds
                            .size() + " to delete");
            syncResult.stats.numParseExceptions++;
        }

        // apply an empty meta account diff
        try {
            // A GraphDiffException from the diff is logged, counted as a parse exception and sent
            // to Crashlytics, not rethrown.
            PreferenceDiff.create(account, resolver, cache).syncWithResult(new MetaAccountResponse(), syncResult);
        } catch (GraphDiffException e) {
            Logger.logErrorWithThrowable(TAG, "Error doing the paymentCard delete sync", e);
            syncResult.stats.numParseExceptions++;
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    interface PaymentCardColumns {
        String[] columns = { "payment_card_id" };
    }
}
