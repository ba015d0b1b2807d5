/*
 * Loads an order's segment rows with order, pnr, folder, trip and traveller columns, then wraps
 * the result so rows are grouped in three nested levels. The constructor fixes the URI, the
 * 31-column projection and a sort by departure, then folder, then traveller; loadInBackground
 * wraps whatever cursor the base query returns. The section indices 0, 20 and 29 depend on the
 * positions of order_id, folder_id and trip_id in orderColumns, so reordering that array moves the
 * grouping.
 */
package com.raldatra.android;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.raldatra.android.database.SectionCursor;
import com.raldatra.android.provider.ProviderContract;

public final class OrderTravellersLoader extends CursorLoader {
    private static final String[] orderColumns = new String[]{
            "order_id",
            "order_email",
            "order_first_name",
            "order_gender",
            "order_last_name",
            "order_payment_date",
            "order_payment_timezone",
            "order_status",
            "order_third_party_id",
            "pnr_id",
            "pnr_cents",
            "pnr_formatted_instructions",
            "pnr_is_classic",
            "pnr_is_emitted",
            "pnr_is_paid",
            "pnr_is_quarantined",
            "pnr_messages",
            "pnr_reservation_system",
            "pnr_ticket_expiration_date",
            "pnr_user_id",
            "folder_id",
            "folder_departure_date",
            "folder_departure_timezone",
            "folder_departure_station_name",
            "folder_departure_station_parent_name",
            "folder_arrival_date",
            "folder_arrival_timezone",
            "folder_arrival_station_name",
            "folder_arrival_station_parent_name",
            "trip_id",
            "traveller_display_name"
    };

    public OrderTravellersLoader(Context context, String orderId) {
        super(context);
        setUri(ProviderContract.Orders.segmentsUri(orderId));
        setProjection(orderColumns);
        // Sorting by folder_id right after the departure sum keeps rows of one folder adjacent,
        // and traveller first name under locale collation, then traveller_id, order the travellers
        // inside it.
        setSortOrder("(folder_departure_date + folder_departure_timezone) ASC, folder_id ASC, traveller_first_name COLLATE LOCALIZED ASC, traveller_id ASC");
    }

    @Override
    public Cursor loadInBackground() {
        final Cursor c = super.loadInBackground();
        // A null result from the base query is passed through without wrapping.
        if (c == null) {
            return null;
        }
        // Nest the rows by order (column 0), then folder (column 20), then trip (column 29).
        return new SectionCursor(c, 0) {
            @Override
            public Cursor getSectionCursor() {

                return new SectionCursor(super.getSectionCursor(), 20) {
                    @Override
                    public Cursor getSectionCursor() {
                        return new SectionCursor(super.getSectionCursor(), 29);
                    }
                };
            }
        };
    }
}
