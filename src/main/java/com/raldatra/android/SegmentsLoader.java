/*
 * Loads a user's segment options, optionally leaving out one PNR, sorted so rows group by PNR,
 * folder and trip. loadInBackground wraps the raw result in three nested SectionCursor layers
 * keyed by the pnr_id, folder_id and trip_id columns. It also attaches an extras bundle stating
 * whether any selected PNR's identification document matches IS_CREDIT_CARD. Column positions in
 * projection are read by index, so its order must stay in step with those indexes.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldatra.android.database.CursorQuery;
import com.raldatra.android.database.ExtrasCursor;
import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.database.function.CursorMapper;
import com.raldatra.android.database.function.CursorPredicate;
import com.raldatra.android.http.model.DocumentTypeLabel;
import com.raldatra.android.http.model.IdentificationDocument;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.util.stream.Stream;

public final class SegmentsLoader extends androidx.loader.content.CursorLoader {
    /**
     * Indexes used below: 2 is trip_id, 5 is folder_id, 14 is pnr_id, 20 is
     * pnr_identification_document and 23 is pnr_is_selected.
     */
    private static final String[] projection = new String[]{
            "segment_id",
            "segment_identification_document",
            "trip_id",
            "traveller_id",
            "traveller_first_name",
            "folder_id",
            "folder_departure_date",
            "folder_departure_timezone",
            "folder_departure_station_name",
            "folder_departure_station_parent_name",
            "folder_arrival_date",
            "folder_arrival_timezone",
            "folder_arrival_station_name",
            "folder_arrival_station_parent_name",
            "pnr_id",
            "pnr_cents",
            "pnr_currency",
            "pnr_formatted_instructions",
            "pnr_has_selected_option_duplicates",
            "pnr_has_ticket_duplicates",
            "pnr_identification_document",
            "pnr_is_classic",
            "pnr_is_paid",
            "pnr_is_selected",
            "pnr_messages",
            "pnr_reservation_system",
            "pnr_ticket_expiration_date",
            "pnr_captured_mi_data"
    };

    /**
     * The mapper for the PNR identification document column.
     */
    private final CursorMapper<IdentificationDocument.IdentificationDocumentType> resultMapper = DocumentTypeLabel.typeReader(20, 1);

    public SegmentsLoader(Context context, String userId, String pnrId) {
        super(context);
        setUri(ProviderContract.Users.segmentOptionsUri(userId));
        setProjection(projection);

        // With a null or empty pnrId no selection is set and rows of every PNR load. Otherwise the
        // rows of that PNR are left out.
        if (!TextUtils.isEmpty(pnrId)) {
            setSelection("pnr_id != ?");
            setSelectionArgs(new String[]{pnrId});
        }

        // Keeps rows sharing a PNR, folder or trip next to each other for the section layering.
        // Departures are ordered by date plus timezone, and travellers by localized first name,
        // then by id to break ties.
        setSortOrder("pnr_sort_date ASC, pnr_id ASC, (folder_departure_date + folder_departure_timezone) ASC, folder_id ASC, trip_id ASC, traveller_first_name COLLATE LOCALIZED ASC, traveller_id ASC");
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        // A null query result passes through unchanged, without extras.
        if (cursor == null) {
            return null;
        }

        // Appends layered sections to the cursor: PNR, folder, then trip
        final ExtrasCursor extrasCursor = new SectionCursor(cursor, 14) {
            @Override
            public Cursor getSectionCursor() {
                return new SectionCursor(super.getSectionCursor(), 5) {
                    @Override
                    public Cursor getSectionCursor() {
                        return new SectionCursor(super.getSectionCursor(), 2);
                    }
                };
            }
        };

        // Checks the identification documents of the selected PNRs
        final boolean areSelectedOptionsWithCreditCardIdentificationDocument = Stream.of(
                CursorQuery.of(cursor)
                        .filter(23, CursorPredicate.IS_TRUE)
                        .map(resultMapper)
        ).anyMatch(DocumentTypeLabel.IS_CREDIT_CARD);

        // Prepare the extras
        final Bundle extras = new Bundle();
        // True when at least one row with pnr_is_selected set has a document type matching
        // DocumentTypeLabel.IS_CREDIT_CARD.
        extras.putBoolean("extra:areSelectedOptionsWithCreditCardIdentificationDocument", areSelectedOptionsWithCreditCardIdentificationDocument);
        // The extras travel with the returned cursor, so consumers read the flag from it.
        extrasCursor.setExtras(extras);

        return extrasCursor;
    }
}
