/*
 * Creates the Bookers, Inquiries, Members and Supervisors tables, links Pnrs to bookers and
 * inquiries, and adds an organization id column to Users. All of it runs inside getChanges, on the
 * database handed to the constructor, and the method returns a SchemaChanges built with
 * withTables.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class BookersInquiriesUpgrade extends DatabaseSchema {

    public BookersInquiriesUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        // Each new table keys its rows on a text id declared UNIQUE ... ON CONFLICT REPLACE.
        // Inserting a row whose id already exists deletes the old row and stores the new one under
        // a fresh _id.
        db.execSQL("CREATE TABLE Bookers (_id INTEGER PRIMARY KEY AUTOINCREMENT, booker_id TEXT NOT NULL, booker_first_name TEXT, booker_last_name TEXT, UNIQUE (booker_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE Inquiries (_id INTEGER PRIMARY KEY AUTOINCREMENT, inquiry_id TEXT NOT NULL, inquiry_created_at INTEGER, inquiry_reason TEXT, inquiry_requester_id TEXT REFERENCES Members(member_id), inquiry_status TEXT, inquiry_supervisor_id TEXT REFERENCES Supervisors(supervisor_id), UNIQUE (inquiry_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE Members (_id INTEGER PRIMARY KEY AUTOINCREMENT, member_id TEXT NOT NULL, member_first_name TEXT, member_last_name TEXT, UNIQUE (member_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE Supervisors (_id INTEGER PRIMARY KEY AUTOINCREMENT, supervisor_id TEXT NOT NULL, supervisor_first_name TEXT, supervisor_last_name TEXT, UNIQUE (supervisor_id) ON CONFLICT REPLACE)");

        // Rows already in Pnrs get NULL in both added columns.
        db.execSQL("ALTER TABLE Pnrs ADD COLUMN pnr_booker_id TEXT REFERENCES Bookers(booker_id)");
        db.execSQL("ALTER TABLE Pnrs ADD COLUMN pnr_inquiry_id TEXT REFERENCES Inquiries(inquiry_id)");

        db.execSQL("ALTER TABLE Users ADD COLUMN user_organization_id");

        return SchemaChanges.builder()
                .withTables()
                .build();
    }

}
