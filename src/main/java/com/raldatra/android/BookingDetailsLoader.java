/*
 * Loads the segments of a search's waiting inquiries from the content provider through a
 * CursorLoader with fixed columns and ordering. The loaded cursor is wrapped in four nested
 * section cursors that group rows by inquiry, pnr, folder and trip. A scan of the same rows then
 * sets an extra flag telling whether any document type matches IS_CREDIT_CARD. Callers read the
 * grouped sections and that flag from the returned cursor.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;

public final class BookingDetailsLoader extends CursorLoader {
    /**
     * Section indexes in loadInBackground are positions in this array: 19 is inquiry_id, 11
     * pnr_id, 3 folder_id and 2 trip_id. Reordering the columns changes what they group by.
     */
    private static final String[] PROJECTION_COLUMNS = {
            "segment_id", "segment_identification_document", "trip_id", "folder_id", "folder_departure_station_name",
            "folder_departure_station_parent_name", "folder_arrival_date", "folder_arrival_timezone",
            "folder_arrival_station_name", "folder_arrival_station_parent_name", "folder_direction", "pnr_id",
            "pnr_cents", "pnr_currency", "pnr_has_selected_option_duplicates", "pnr_has_ticket_duplicates",
            "pnr_identification_document", "pnr_is_selected", "pnr_reservation_system", "inquiry_id",
            "inquiry_expiration_date", "inquiry_reason", "inquiry_requester_first_name", "inquiry_requester_last_name"
    };

    private final com.raldatra.android.database.function.CursorMapper<com.raldatra.android.http.model.IdentificationDocument.IdentificationDocumentType> documentSystemsCache = com.raldatra.android.http.model.DocumentTypeLabel.typeReader(16, 1);

    public BookingDetailsLoader(Context context, String searchId) {
        super(context);
        setUri(com.raldatra.android.provider.ProviderContract.Users.waitingInquirySegmentsUri(searchId));
        setProjection(PROJECTION_COLUMNS);
        // Inquiry keys sort before pnr keys, and those before folder keys, so rows of each group
        // sit next to each other in the same order the section cursors nest.
        setSortOrder("inquiry_expiration_date ASC, inquiry_sort_date ASC, inquiry_id ASC, pnr_sort_date ASC, pnr_id ASC, " +
                "(folder_departure_date + folder_departure_timezone) ASC, folder_id ASC");
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = super.loadInBackground();
        if (cursor == null) {
            // With no cursor there is nothing to group and no extras are set.
            return null;
        }
        // Nested grouping by inquiry, pnr, folder and trip column indexes
        com.raldatra.android.database.ExtrasCursor wrapper = new com.raldatra.android.database.SectionCursor(cursor, 19) {

            @Override
            public Cursor getSectionCursor() {
                return new com.raldatra.android.database.SectionCursor(super.getSectionCursor(), 11) {

                    @Override
                    public Cursor getSectionCursor() {
                        return new com.raldatra.android.database.SectionCursor(super.getSectionCursor(), 3) {

                            @Override
                            public Cursor getSectionCursor() {
                                return new com.raldatra.android.database.SectionCursor(super.getSectionCursor(), 2);
                            }
                        };
                    }
                };
            }
        };

        // Maps every row of the loaded cursor to a document type and stops at the first credit
        // card match; an empty cursor gives false.
        boolean areSelectedOptionsWithCreditCardIdentificationDocument = com.raldatra.android.util.stream.Stream.of(
                com.raldatra.android.database.CursorQuery.of(cursor)
                        .map(documentSystemsCache))
                .anyMatch(com.raldatra.android.http.model.DocumentTypeLabel.IS_CREDIT_CARD);

        Bundle extra = new Bundle();
        extra.putBoolean("extra:areSelectedOptionsWithCreditCardIdentificationDocument", areSelectedOptionsWithCreditCardIdentificationDocument);
        wrapper.setExtras(extra);

        return wrapper;
    }
}
