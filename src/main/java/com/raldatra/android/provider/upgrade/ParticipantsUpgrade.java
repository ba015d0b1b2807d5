/*
 * Merges the Bookers, Members and Supervisors tables into one Participants table, then rebuilds
 * Pnrs and Inquiries so their person columns reference Participants, and finally drops the three
 * old tables. Each rebuild follows the same sequence: rename the table to tmp_, create the new
 * definition, copy rows by column name, then drop the tmp_ copy. The steps must run in this order,
 * because the copies into Participants read from tables that are dropped at the end.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class ParticipantsUpgrade extends DatabaseSchema {

    public ParticipantsUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        db.execSQL("CREATE TABLE Participants (_id INTEGER PRIMARY KEY AUTOINCREMENT, participant_id TEXT NOT NULL, participant_first_name TEXT, participant_last_name TEXT, UNIQUE (participant_id) ON CONFLICT REPLACE)");

        // The copies run booker, then member, then supervisor. Since participant_id is unique with
        // ON CONFLICT REPLACE, an id present in several source tables ends with the last copy's
        // names. For example, id 7 in both Bookers and Supervisors keeps the supervisor's first
        // and last name.
        db.execSQL(
                "INSERT INTO Participants(participant_id, participant_first_name, participant_last_name) "
                        + "SELECT booker_id, booker_first_name, booker_last_name FROM Bookers"
        );

        db.execSQL(
                "INSERT INTO Participants(participant_id, participant_first_name, participant_last_name) "
                        + "SELECT member_id, member_first_name, member_last_name FROM Members"
        );

        db.execSQL(
                "INSERT INTO Participants(participant_id, participant_first_name, participant_last_name) "
                        + "SELECT supervisor_id, supervisor_first_name, supervisor_last_name FROM Supervisors"
        );

        // SQLite's ALTER TABLE cannot change a column's REFERENCES clause, so Pnrs is rebuilt to
        // point pnr_booker_id at Participants. The INSERT below needs every listed column to exist
        // in tmp_Pnrs, or it fails.
        db.execSQL("ALTER TABLE Pnrs RENAME TO tmp_Pnrs");
        db.execSQL("CREATE TABLE Pnrs (_id INTEGER PRIMARY KEY AUTOINCREMENT, pnr_id TEXT NOT NULL, sync_deleted_locally INTEGER DEFAULT 0, pnr_after_sale_url TEXT, pnr_booker_id TEXT REFERENCES Participants (participant_id), pnr_cents INTEGER, pnr_code TEXT, pnr_currency TEXT, pnr_formatted_instructions TEXT, pnr_group_id TEXT NOT NULL, pnr_identification_document TEXT, pnr_inquiry_id TEXT REFERENCES Inquiries (inquiry_id), pnr_is_classic INTEGER, pnr_is_emitted INTEGER, pnr_is_paid INTEGER, pnr_is_quarantined INTEGER, pnr_is_selected INTEGER, pnr_messages TEXT, pnr_needs_refresh INTEGER, pnr_refundable_parts TEXT, pnr_reservation_system TEXT, pnr_sort_date INTEGER, pnr_ticket_expiration_date INTEGER, pnr_user_id TEXT NOT NULL REFERENCES Users (user_id), UNIQUE (pnr_id) ON CONFLICT REPLACE)");
        // _id is left out of both column lists, so copied rows get new autoincrement _id values
        // instead of keeping their old ones.
        db.execSQL("INSERT INTO Pnrs(pnr_id, sync_deleted_locally, pnr_after_sale_url, pnr_booker_id, pnr_cents, pnr_code, pnr_currency, pnr_formatted_instructions, pnr_group_id, pnr_identification_document, pnr_inquiry_id, pnr_is_classic, pnr_is_emitted, pnr_is_paid, pnr_is_quarantined, pnr_is_selected, pnr_messages, pnr_needs_refresh, pnr_refundable_parts, pnr_reservation_system, pnr_sort_date, pnr_ticket_expiration_date, pnr_user_id) "
                + "SELECT pnr_id, sync_deleted_locally, pnr_after_sale_url, pnr_booker_id, pnr_cents, pnr_code, pnr_currency, pnr_formatted_instructions, pnr_group_id, pnr_identification_document, pnr_inquiry_id, pnr_is_classic, pnr_is_emitted, pnr_is_paid, pnr_is_quarantined, pnr_is_selected, pnr_messages, pnr_needs_refresh, pnr_refundable_parts, pnr_reservation_system, pnr_sort_date, pnr_ticket_expiration_date, pnr_user_id FROM tmp_Pnrs"
        );

        db.execSQL("DROP TABLE tmp_Pnrs");

        db.execSQL("ALTER TABLE Inquiries RENAME TO tmp_Inquiries");
        // Both inquiry_requester_id and inquiry_supervisor_id now reference Participants,
        // replacing the references to Members and Supervisors.
        db.execSQL("CREATE TABLE Inquiries (_id INTEGER PRIMARY KEY AUTOINCREMENT, inquiry_id TEXT NOT NULL, inquiry_created_at INTEGER, inquiry_reason TEXT, inquiry_requester_id TEXT REFERENCES Participants (participant_id), inquiry_status TEXT, inquiry_supervisor_id TEXT REFERENCES Participants (participant_id), UNIQUE (inquiry_id) ON CONFLICT REPLACE)");
        db.execSQL(
                "INSERT INTO Inquiries(inquiry_id, inquiry_created_at, inquiry_reason, inquiry_requester_id, inquiry_status, inquiry_supervisor_id) "
                        + "SELECT inquiry_id, inquiry_created_at, inquiry_reason, inquiry_requester_id, inquiry_status, inquiry_supervisor_id FROM tmp_Inquiries"
        );

        db.execSQL("DROP TABLE tmp_Inquiries");

        // The old person tables are dropped only after every copy that reads them has run.
        db.execSQL("DROP TABLE Bookers");
        db.execSQL("DROP TABLE Members");
        db.execSQL("DROP TABLE Supervisors");

        return SchemaChanges.builder()
                .withTables()
                .withIndexes()
                .build();
    }

}
