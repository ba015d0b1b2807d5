/*
 * Extends the graph-diff sync with a full rewrite of one user's suggested stations and suggested
 * travels. buildOperations first takes the base class's operation list, then appends, for each of
 * the two tables, a delete of every row for the user followed by one insert per suggestion in
 * response order. Subclasses say where the user comes from by implementing getSuggestionData. The
 * resolver is queried only to count old rows for the sync statistics.
 */
package com.raldatra.android.sync.diff;

import static android.content.ContentProviderOperation.newDelete;
import static android.content.ContentProviderOperation.newInsert;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.SyncResult;
import android.database.Cursor;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.User;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.provider.ProviderContract.SuggestedStations;
import com.raldatra.android.provider.ProviderContract.SuggestedTravels;
import com.raldatra.android.sync.SyncAdapter;
import com.raldatra.android.sync.cache.HttpFileCache;

import java.util.ArrayList;

public abstract class SuggestionsDiff<T extends BaseResponse> extends SyncDiffOperation<T> {

    protected SuggestionsDiff(Account2 account, ContentResolver resolver, HttpFileCache fileCache) {
        super(account, resolver, fileCache);
    }

    /**
     * This returns the user whose id keys the suggestion rows and whose lists hold the new
     * suggestions. A null result skips the whole suggestion step.
     */
    protected abstract User getSuggestionData(T response);

    /**
     * This method appends to the list it is given, so its operations run after the graph
     * operations in the same batch. It updates result.stats in place.
     */
    private void addSuggestionOperations(T response, SyncResult result, ArrayList<ContentProviderOperation> operations) {
        final User suggestions = getSuggestionData(response);

        // All the steps below live inside this null check, so a null user leaves stats and
        // operations unchanged.
        if (suggestions != null) {
            final String[] suggestionArgs = new String[]{suggestions.id};

            // The query only counts the existing rows for numEntries; the cursor is closed at
            // once. If the provider returns a null cursor, nothing is counted.
            Cursor oldStations = resolver.query(SuggestedStations.suggestedStationsUri,
                    new String[]{"suggested_station_id"},
                    "suggested_station_user_id = ?",
                    suggestionArgs,
                    null
            );

            if (oldStations != null) {
                result.stats.numEntries += oldStations.getCount();
                oldStations.close();
            }

            // numDeletes rises by one per delete operation, not per row removed. For example, 3
            // old stations and 2 new ids add 5 to numEntries, 1 to numDeletes and 2 to numInserts.
            ++result.stats.numDeletes;
            // The delete is added even when the new list is null or empty, so the user's old
            // stations are always cleared once a user is present.
            operations.add(newDelete(SyncAdapter.withOptionalPath(SuggestedStations.suggestedStationsUri, null))
                    .withSelection("suggested_station_user_id = ?", suggestionArgs)
                    .build()
            );

            if (suggestions.suggestedStationIds != null) {
                // The loop index i is written as suggested_station_order, which keeps the response
                // order; the first id gets order 0.
                for (int i = 0; i < suggestions.suggestedStationIds.size(); ++i) {
                    ++result.stats.numInserts;
                    ++result.stats.numEntries;
                    operations.add(newInsert(SyncAdapter.withOptionalPath(SuggestedStations.suggestedStationsUri, null))
                            .withValue("suggested_station_order", i)
                            .withValue("suggested_station_station_id", suggestions.suggestedStationIds.get(i))
                            .withValue("suggested_station_user_id", suggestions.id)
                            .build()
                    );
                }
            }

            // This repeats the station pattern for travels: count the old rows, delete all rows
            // for the user, then insert the new ones in order.
            Cursor oldTravels = resolver.query(SuggestedTravels.suggestedTravelsUri,
                    new String[]{"suggested_travel_id"},
                    "suggested_travel_user_id = ?",
                    suggestionArgs,
                    null
            );

            if (oldTravels != null) {
                result.stats.numEntries += oldTravels.getCount();
                oldTravels.close();
            }

            ++result.stats.numDeletes;
            operations.add(newDelete(SyncAdapter.withOptionalPath(SuggestedTravels.suggestedTravelsUri, null))
                    .withSelection("suggested_travel_user_id = ?", suggestionArgs)
                    .build()
            );

            if (suggestions.suggestedTravels != null) {
                for (int i = 0; i < suggestions.suggestedTravels.size(); ++i) {
                    ++result.stats.numInserts;
                    ++result.stats.numEntries;
                    final User.SuggestedTravel suggestion = suggestions.suggestedTravels.get(i);
                    // Each travel row stores its departure and arrival station ids from the
                    // SuggestedTravel, with its list position as the order.
                    operations.add(newInsert(SyncAdapter.withOptionalPath(SuggestedTravels.suggestedTravelsUri, null))
                            .withValue("suggested_travel_order", i)
                            .withValue("suggested_travel_departure_station_id", suggestion.departureStationId)
                            .withValue("suggested_travel_arrival_station_id", suggestion.arrivalStationId)
                            .withValue("suggested_travel_user_id", suggestions.id)
                            .build()
                    );
                }
            }
        }

    }

    /**
     * The suggestion operations are added after the base list, so any wholesale deletes triggered
     * by clearUserData run before these inserts and do not remove them.
     */
    @Override
    protected ArrayList<ContentProviderOperation> buildOperations(T response, SyncResult result, boolean clearTravelDocuments, boolean clearUserData) {
        final ArrayList<ContentProviderOperation> operations = super.buildOperations(response, result, clearTravelDocuments, clearUserData);

        addSuggestionOperations(response, result, operations);

        return operations;
    }
}
