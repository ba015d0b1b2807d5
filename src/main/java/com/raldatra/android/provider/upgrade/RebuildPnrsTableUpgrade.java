/*
 * Rebuilds Pnrs with the same rename, create, copy and drop sequence: the old table becomes
 * tmp_Pnrs, a new Pnrs is created, the named columns are copied, and tmp_Pnrs is dropped. The
 * method returns a change set with only withTables() set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class RebuildPnrsTableUpgrade extends DatabaseSchema {

    public RebuildPnrsTableUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        // Throws if tmp_Pnrs already exists. This must run before the CREATE, which reuses the
        // name Pnrs.
        db.execSQL("ALTER TABLE Pnrs RENAME TO tmp_Pnrs");
        // id carries UNIQUE ... ON CONFLICT REPLACE. pnr_group_id and pnr_user_id are NOT NULL,
        // and pnr_user_id references Users (user_id). sync_to_delete defaults to 0.
        db.execSQL("CREATE TABLE Pnrs "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id TEXT NOT NULL, "
                + "sync_to_delete INTEGER DEFAULT 0, "
                + "pnr_cents INTEGER, "
                + "pnr_code TEXT, "
                + "pnr_currency TEXT, "
                + "pnr_formatted_print_instructions TEXT, "
                + "pnr_group_id TEXT NOT NULL, "
                + "pnr_identification_document TEXT, "
                + "pnr_is_classic INTEGER, "
                + "pnr_is_emission_in_progress INTEGER, "
                + "pnr_is_paid INTEGER, "
                + "pnr_is_selected INTEGER, "
                + "pnr_last_name TEXT, "
                + "pnr_messages TEXT, "
                + "pnr_needs_refresh INTEGER, "
                + "pnr_refundable_parts TEXT, "
                + "pnr_reservation_system TEXT, "
                + "pnr_sort_date TEXT, "
                + "pnr_ticket_expiration_date INTEGER, "
                + "pnr_user_id TEXT NOT NULL REFERENCES Users (user_id), "
                + "UNIQUE (id) ON CONFLICT REPLACE)");
        // _id is left out of both lists, so each copied row gets a new _id from the new table. For
        // example, an old row with _id 9 need not keep 9. An old row with a NULL id, pnr_group_id
        // or pnr_user_id makes the INSERT fail. If two old rows share an id, only one survives.
        db.execSQL("INSERT INTO Pnrs"
                + "(id, "
                + "sync_to_delete, "
                + "pnr_cents, "
                + "pnr_code, "
                + "pnr_currency, "
                + "pnr_formatted_print_instructions, "
                + "pnr_group_id, "
                + "pnr_identification_document, "
                + "pnr_is_classic, "
                + "pnr_is_emission_in_progress, "
                + "pnr_is_paid, "
                + "pnr_is_selected, "
                + "pnr_last_name, "
                + "pnr_messages, "
                + "pnr_needs_refresh, "
                + "pnr_refundable_parts, "
                + "pnr_reservation_system, "
                + "pnr_sort_date, "
                + "pnr_ticket_expiration_date, "
                + "pnr_user_id) "
                + "SELECT "
                + "id, "
                + "sync_to_delete, "
                + "pnr_cents, "
                + "pnr_code, "
                + "pnr_currency, "
                + "pnr_formatted_print_instructions, "
                + "pnr_group_id, "
                + "pnr_identification_document, "
                + "pnr_is_classic, "
                + "pnr_is_emission_in_progress, "
                + "pnr_is_paid, "
                + "pnr_is_selected, "
                + "pnr_last_name, "
                + "pnr_messages, "
                + "pnr_needs_refresh, "
                + "pnr_refundable_parts, "
                + "pnr_reservation_system, "
                + "pnr_sort_date, "
                + "pnr_ticket_expiration_date, "
                + "pnr_user_id "
                + "FROM tmp_Pnrs");
        // Dropping tmp_Pnrs discards any old column that the INSERT did not name, together with
        // its data.
        db.execSQL("DROP TABLE tmp_Pnrs");

        return SchemaChanges.builder()
                .withTables()
                .build();
    }

}
