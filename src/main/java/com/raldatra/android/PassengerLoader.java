/*
 * Loads a user's passengers and identification documents from the content provider into one
 * EntityIndex. loadInBackground first runs loadPassengers, which walks the passenger rows, each
 * with a nested cursor of its document rows, and fills the index. Only when that returns an index
 * does loadIdentificationDocuments add the user's documents from a second query. Both projections
 * list columns in the order that this code reads some of them by index.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import com.raldatra.android.content.ContentObserverLoader;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.http.model.Address2;
import com.raldatra.android.http.model.IdentificationDocument;
import com.raldatra.android.http.model.Passenger;
import com.raldatra.android.model.EntityIndex;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.StringListUtils;

public class PassengerLoader extends ContentObserverLoader<EntityIndex> {
    private final String userId;
    /**
     * An optional filter; when it is empty, every passenger of the user is loaded.
     */
    private final List<String> passengerIds;

    public PassengerLoader(Context context, String userId, List<String> passengerIds) {
        super(context);
        this.userId = userId;
        this.passengerIds = passengerIds;
    }

    private static Uri buildPassengerUri(String userId) {
        return ProviderContract.Users.passengersWithIdentificationDocumentsUri(userId);
    }

    private EntityIndex loadPassengers() {
        String where = null;
        // A non-empty id list becomes an IN clause on passenger_id. In the sort below, rank 2 also
        // goes to a passenger whose first and last names, joined in either order, equal the
        // user's. Users with an organization sort by last name and then first name, others by
        // display name, and passenger_id breaks ties.
        if (!StringListUtils.isEmpty(passengerIds)) {
            where = SqlHelper.inClause("passenger_id", passengerIds);
        }

        // The user's own passenger first, then non-peer passengers, then by name
        final Cursor cursor = getContext().getContentResolver().query(buildPassengerUri(userId), PassengerColumns.PASSENGER_PROJECTION, where, null,
                "CASE WHEN (user_organization_id NOT NULL AND passenger_is_ego = 1 AND passenger_is_peer = 0) OR (passenger_first_name || passenger_last_name = user_first_name || user_last_name) OR (passenger_last_name || passenger_first_name = user_first_name || user_last_name) THEN 2 WHEN passenger_is_peer = 0 THEN 1 ELSE 0 END DESC, CASE WHEN user_organization_id NOT NULL THEN passenger_last_name ELSE passenger_display_name END COLLATE LOCALIZED ASC, CASE WHEN user_organization_id NOT NULL THEN passenger_first_name END COLLATE LOCALIZED ASC, passenger_id ASC");
        // A null cursor from the resolver makes the whole load return null. loadInBackground then
        // skips loading documents.
        if (cursor == null) {
            return null;
        }

        final EntityIndex index = new EntityIndex();
        // No rows gives an empty index rather than null, so the user's documents are still loaded.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return index;
        }

        // Column 0 is passenger_id in PASSENGER_PROJECTION; moving this cursor is what advances
        // the loop to the next passenger.
        final SectionCursor passengerCursor = new SectionCursor(cursor, 0);
        do {
            final Passenger passenger = Passenger.fromCursor(passengerCursor);
            index.addLeg(passenger);

            // Each passenger's document rows come as a cursor of their own, which is closed at the
            // end of the iteration.
            final Cursor idCursor = passengerCursor.getSectionCursor();
            // Column 1 is identification_document_id.
            final SectionCursor documentCursor = new SectionCursor(idCursor, 1);
            while (documentCursor.moveToNext()) {
                // Rows whose document id is null add nothing, so a passenger without documents
                // keeps identificationDocumentIds null.
                if (!documentCursor.isNull(1)) {
                    final IdentificationDocument document = IdentificationDocument.fromCursor(documentCursor);
                    if (passenger.identificationDocumentIds == null) {
                        // Created on the first document and sized to the row count of this
                        // passenger's section.
                        passenger.identificationDocumentIds = new ArrayList<String>(documentCursor.getCount());
                    }
                    // Ids are inserted at the cursor position, so their order follows the query's
                    // row order.
                    passenger.identificationDocumentIds.add(documentCursor.getPosition(), document.id);

                    index.addOffer(document);
                    // The same row also carries the document's address columns.
                    index.addCard(Address2.fromCursor(documentCursor));
                }
            }
            idCursor.close();
        } while (passengerCursor.moveToNext());

        cursor.close();
        return index;
    }

    private void loadIdentificationDocuments(EntityIndex index) {
        Cursor cursor = null;
        try {
            // Not limited by passengerIds: every document of the user is read, unsorted, including
            // any already added through a passenger.
            cursor = getContext().getContentResolver().query(ProviderContract.Users.identificationDocumentsUri(userId), IdentificationDocumentColumns.DOCUMENT_PROJECTION, null, null,
                    null);

            if (cursor == null) {
                return;
            }

            while (cursor.moveToNext()) {
                // Column 0 is identification_document_id in DOCUMENT_PROJECTION.
                if (!cursor.isNull(0)) {
                    final IdentificationDocument document = IdentificationDocument.fromCursor(cursor);
                    index.addOrderedOffer(document);
                    index.addCard(Address2.fromCursor(cursor));
                }
            }
        } finally {
            // Closes the cursor on every path, including when reading a row throws.
            CursorUtils2.closeQuietly(cursor);
        }
    }

    @Override
    public EntityIndex loadInBackground() {
        final EntityIndex index = loadPassengers();
        // A null result means the passenger query got no cursor; documents are then skipped and
        // the loader delivers null.
        if (index != null) {
            loadIdentificationDocuments(index);
        }

        return index;
    }

    static interface IdentificationDocumentColumns {
        /**
         * Column 0 must stay identification_document_id, since it is checked for null before each
         * document is read.
         */
        public static final String[] DOCUMENT_PROJECTION = {"identification_document_id", "address_id", "identification_document_address_id", "identification_document_country", "identification_document_issuing_country", "identification_document_nationality", "identification_document_expiration_date", "identification_document_number", "identification_document_type", "identification_document_card_id", "identification_document_user_id", "identification_document_passenger_id", "address_country", "address_locality", "address_postcode", "address_region", "address_street"};
    }

    static interface PassengerColumns {
        /**
         * Columns 0 and 1 must stay passenger_id and identification_document_id, because
         * loadPassengers reads them by position.
         */
        public static final String[] PASSENGER_PROJECTION = {"passenger_id", "identification_document_id", "address_id", "passenger_birth_date", "passenger_email", "passenger_first_name", "passenger_gender", "passenger_is_ego", "passenger_is_peer", "passenger_is_read_only", "passenger_is_selected", "passenger_last_name", "passenger_phone", "passenger_user_id", "identification_document_address_id", "identification_document_country", "identification_document_issuing_country", "identification_document_nationality", "identification_document_expiration_date", "identification_document_number", "identification_document_type", "identification_document_card_id", "identification_document_user_id", "address_country", "address_locality", "address_postcode", "address_region", "address_street"};
    }
}
