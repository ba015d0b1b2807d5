/*
 * Pulls passengers from account responses into the passengers table, with a user id column that
 * references User. Besides the row, getLinks turns the passenger's card id list and identification
 * document id list into graph references. These are appended after whatever references the base
 * converter returns.
 */
package com.raldatra.android.sync.converter;

import android.net.Uri;
import android.util.SparseArray;

import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.http.model.response.AccountBaseResponse;
import com.raldatra.android.http.model.response.BaseResponse;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.sync.graph.GraphItemReference;

import java.util.List;

public class PassengerConverter extends TypeConverter<Passenger> {

    public static final String[] PASSENGER_COLUMNS = {
            "passenger_id",
            "passenger_user_id"};

    PassengerConverter() {
        super("Passenger");
    }

    @Override
    protected void initReferenceTypes(SparseArray<String> refs) {
        // Index 1 is passenger_user_id, so keep it in step with case 1 in getColumnValue.
        refs.put(1, "User");
    }

    @Override
    public Uri getUri() {
        return ProviderContract.Passengers.passengersUri;
    }

    @Override
    public List<Passenger> extractItems(final BaseResponse response) {
        if (response instanceof AccountBaseResponse) {
            return ((AccountBaseResponse) response).passengers;
        }

        return super.extractItems(response);
    }

    @Override
    protected String getColumnValue(final Passenger model, int columnIndexId) {
        switch (columnIndexId) {
            case 1:
                return model.userId;

            default:
                return super.getColumnValue(model, columnIndexId);
        }
    }

    @Override
    public List<GraphItemReference> getLinks(final Passenger model) {
        // Card references are added first and IdentificationDocument references after them, all
        // following the base references in this list.
        final List<GraphItemReference> graphItemReferences = super.getLinks(model);

        final List<String> cardIds = model.cardIds;
        // Each list may be null and is then skipped, and one reference is added per entry,
        // duplicates included. Example: cardIds ["c1","c2"] with a null identificationDocumentIds
        // gives the base references plus Card c1 and Card c2 only.
        if (cardIds != null) {
            for (final String cardId : cardIds) {
                graphItemReferences.add(new GraphItemReference("Card", cardId));
            }
        }

        final List<String> idIds = model.identificationDocumentIds;
        if (idIds != null) {
            for (final String idId : idIds) {
                graphItemReferences.add(new GraphItemReference("IdentificationDocument", idId));
            }
        }

        return graphItemReferences;
    }

}
