/*
 * Rebuilds Pnrs by renaming it to tmp_Pnrs, creating a new definition, copying rows with one
 * INSERT ... SELECT and dropping tmp_Pnrs. As a result, pnr_formatted_print_instructions and
 * pnr_is_emission_in_progress do not survive. During the copy, the print-instruction text is
 * wrapped as JSON-style text and an emitted flag is derived.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public class PnrsInstructionsUpgrade extends DatabaseSchema {

    public PnrsInstructionsUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        db.execSQL("ALTER TABLE Pnrs RENAME TO tmp_Pnrs");

        // Pnrs
        db.execSQL("CREATE TABLE Pnrs (_id INTEGER PRIMARY KEY AUTOINCREMENT, pnr_id TEXT NOT NULL, sync_deleted_locally INTEGER DEFAULT 0, pnr_after_sale_url TEXT, pnr_cents INTEGER, pnr_code TEXT, pnr_currency TEXT, pnr_formatted_instructions TEXT, pnr_group_id TEXT NOT NULL, pnr_identification_document TEXT, pnr_is_classic INTEGER, pnr_is_emitted INTEGER, pnr_is_paid INTEGER, pnr_is_quarantined INTEGER, pnr_is_selected INTEGER, pnr_messages TEXT, pnr_needs_refresh INTEGER, pnr_refundable_parts TEXT, pnr_reservation_system TEXT, pnr_sort_date INTEGER, pnr_ticket_expiration_date INTEGER, pnr_user_id TEXT NOT NULL REFERENCES Users (user_id), UNIQUE (pnr_id) ON CONFLICT REPLACE)");

        // Instructions become {"primary":"..."} with each double quote turned into \"; for
        // example, Gate "A" gives {"primary":"Gate \"A\""}. A NULL source stays NULL, because ||
        // with NULL yields NULL. pnr_is_emitted is 1 only when the row is paid and not in
        // progress, so paid 1 with in-progress 0 gives 1. pnr_after_sale_url and
        // pnr_is_quarantined are not copied and start as NULL.
        db.execSQL(
                "INSERT INTO Pnrs(pnr_id, sync_deleted_locally, pnr_cents, pnr_code, pnr_currency, pnr_formatted_instructions, pnr_group_id, pnr_identification_document, pnr_is_classic, pnr_is_emitted, pnr_is_paid, pnr_is_selected, pnr_messages, pnr_needs_refresh, pnr_refundable_parts, pnr_reservation_system, pnr_sort_date, pnr_ticket_expiration_date, pnr_user_id) "
                        + "SELECT pnr_id, sync_deleted_locally, pnr_cents, pnr_code, pnr_currency, '{\"primary\":\"' || REPLACE(pnr_formatted_print_instructions, '\"', '\\\"') || '\"}', pnr_group_id, pnr_identification_document, pnr_is_classic, NOT pnr_is_emission_in_progress AND pnr_is_paid, pnr_is_paid, pnr_is_selected, pnr_messages, pnr_needs_refresh, pnr_refundable_parts, pnr_reservation_system, pnr_sort_date, pnr_ticket_expiration_date, pnr_user_id FROM tmp_Pnrs"
        );

        db.execSQL("DROP TABLE tmp_Pnrs");

        return SchemaChanges.builder()
                .withTables()
                .build();
    }

}
