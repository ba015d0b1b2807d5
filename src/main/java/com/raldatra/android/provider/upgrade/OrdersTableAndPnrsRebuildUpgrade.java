/*
 * Creates the Orders table, then rebuilds Pnrs so it gains a pnr_order_id column referencing
 * Orders. The rebuild renames the old table aside, creates the new one, copies the rows across and
 * drops the old copy. Every step runs in that fixed order on the database from getDatabase, and
 * the result marks both tables and indexes.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

/**
 * Add the Orders table and recreate the Pnrs table with a reference to it.
 */
public final class OrdersTableAndPnrsRebuildUpgrade extends DatabaseSchema {

    public OrdersTableAndPnrsRebuildUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        // Orders starts empty, so no copied PNR has an order row to point at yet.
        db.execSQL(
                "CREATE TABLE Orders" +
                        " (order_id TEXT NOT NULL," +
                        " order_email TEXT," +
                        " order_first_name TEXT," +
                        " order_gender TEXT," +
                        " order_last_name TEXT," +
                        " order_payment_date INTEGER," +
                        " order_payment_timezone INTEGER," +
                        " order_status TEXT," +
                        " order_third_party_id TEXT," +
                        " UNIQUE (order_id) ON CONFLICT REPLACE)"
        );

        // The rename frees the name Pnrs for the new definition while the old rows stay reachable
        // as tmp_Pnrs. Creating the new table first would throw, because the name would still be
        // taken.
        db.execSQL("ALTER TABLE Pnrs RENAME TO tmp_Pnrs");
        // This definition must contain every column name the copy below selects into; pnr_order_id
        // is the only one the copy leaves out.
        db.execSQL(
                "CREATE TABLE Pnrs" +
                        " (pnr_id TEXT NOT NULL," +
                        " sync_deleted_locally INTEGER DEFAULT 0," +
                        " pnr_after_sale_url TEXT," +
                        " pnr_booker_id TEXT REFERENCES Participants (participant_id)," +
                        " pnr_cents INTEGER," +
                        " pnr_code TEXT," +
                        " pnr_currency TEXT," +
                        " pnr_exchangeable_parts TEXT," +
                        " pnr_formatted_instructions TEXT," +
                        " pnr_group_id TEXT NOT NULL," +
                        " pnr_identification_document TEXT," +
                        " pnr_inquiry_id TEXT REFERENCES Inquiries (inquiry_id)," +
                        " pnr_is_classic INTEGER," +
                        " pnr_is_emitted INTEGER," +
                        " pnr_is_paid INTEGER," +
                        " pnr_is_quarantined INTEGER," +
                        " pnr_is_selected INTEGER," +
                        " pnr_messages TEXT," +
                        " pnr_needs_refresh INTEGER," +
                        " pnr_order_id TEXT REFERENCES Orders (order_id)," +
                        " pnr_public_token TEXT," +
                        " pnr_refundable_parts TEXT," +
                        " pnr_reservation_system TEXT," +
                        " pnr_revision TEXT," +
                        " pnr_sort_date INTEGER," +
                        " pnr_ticket_expiration_date INTEGER," +
                        " pnr_user_id TEXT REFERENCES Users (user_id)," +
                        " UNIQUE (pnr_id) ON CONFLICT REPLACE)"
        );
        // Copies 26 of the 27 columns by explicit name, so the physical column order of the old
        // table does not matter. pnr_order_id is omitted and comes out NULL for every copied row.
        // An old row with a NULL pnr_group_id would break the NOT NULL rule and abort the whole
        // statement. Any selected column missing from tmp_Pnrs makes the statement throw.
        db.execSQL(
                "INSERT INTO Pnrs(pnr_id, sync_deleted_locally, pnr_after_sale_url, pnr_booker_id, pnr_cents, " +
                        "pnr_code, pnr_currency, pnr_exchangeable_parts, pnr_formatted_instructions, pnr_group_id, " +
                        "pnr_identification_document, pnr_inquiry_id, pnr_is_classic, pnr_is_emitted, pnr_is_paid, " +
                        "pnr_is_quarantined, pnr_is_selected, pnr_messages, pnr_needs_refresh, pnr_public_token, " +
                        "pnr_refundable_parts, pnr_reservation_system, pnr_revision, pnr_sort_date, " +
                        "pnr_ticket_expiration_date, pnr_user_id)" +
                        "SELECT pnr_id, sync_deleted_locally, pnr_after_sale_url, pnr_booker_id, pnr_cents, " +
                        "pnr_code, pnr_currency, pnr_exchangeable_parts, pnr_formatted_instructions, pnr_group_id, " +
                        "pnr_identification_document, pnr_inquiry_id, pnr_is_classic, pnr_is_emitted, pnr_is_paid, " +
                        "pnr_is_quarantined, pnr_is_selected, pnr_messages, pnr_needs_refresh, pnr_public_token, " +
                        "pnr_refundable_parts, pnr_reservation_system, pnr_revision, pnr_sort_date, " +
                        "pnr_ticket_expiration_date, pnr_user_id " +
                        "FROM tmp_Pnrs"
        );
        // The drop must come after the copy; dropping first would lose every PNR.
        db.execSQL("DROP TABLE tmp_Pnrs");

        return SchemaChanges.builder().withTables().withIndexes().build();
    }

}
