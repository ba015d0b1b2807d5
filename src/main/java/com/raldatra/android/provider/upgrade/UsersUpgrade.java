/*
 * Rebuilds the Users table by renaming it aside, creating a new table with REFERENCES on the
 * address and preferred supervisor columns, copying the listed columns across and dropping the old
 * copy. The result is reported as a table change. The steps only work in this order: the name is
 * freed before the create, and the rows are copied before the drop.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.raldatra.android.database.DatabaseSchema;

/**
 * Recreates the Users table, keeping its rows
 */
public final class UsersUpgrade extends DatabaseSchema {

    public UsersUpgrade(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public SchemaChanges getChanges() {
        SQLiteDatabase database = getDatabase();

        database.execSQL("ALTER TABLE Users RENAME TO tmp_Users");
        // Of these columns, only user_address_id and user_preferred_supervisor_id point at other
        // tables; user_organization_id has no REFERENCES clause.
        database.execSQL("CREATE TABLE Users (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "user_id TEXT NOT NULL, " +
                "sync_deleted_locally INTEGER DEFAULT 0, " +
                "sync_updated_mask INTEGER DEFAULT 0, " +
                "sync_server_id TEXT, " +
                "sync_error_message TEXT, " +
                "user_address_id TEXT REFERENCES Addresses (address_id), " +
                "user_authentication_schemes TEXT, " +
                "user_email TEXT, " +
                "user_first_name TEXT, " +
                "user_flexibility_filter TEXT, " +
                "user_godparent_token TEXT, " +
                "user_is_email_confirmed INTEGER, " +
                "user_last_name TEXT, " +
                "user_oldest_departure_date INTEGER, " +
                "user_organization_id TEXT ," +
                "user_permissions TEXT, " +
                "user_preferred_supervisor_id TEXT REFERENCES Supervisors (supervisor_id), " +
                "user_profile_picture_url TEXT, " +
                "user_wants_ics INTEGER, " +
                "user_wants_newsletter INTEGER, " +
                "user_wants_proof_of_travel INTEGER, " +
                "UNIQUE (user_id) ON CONFLICT REPLACE)");

        // Any old column not named here is lost. If tmp_Users lacks a named column, the insert
        // fails and leaves tmp_Users beside an empty new Users. _id is renumbered, and rows
        // sharing a user_id collapse into the last one copied.
        database.execSQL("INSERT INTO Users(user_id, sync_deleted_locally, sync_updated_mask, sync_server_id, sync_error_message, user_address_id, user_authentication_schemes, user_email, user_first_name, user_flexibility_filter, user_godparent_token, user_is_email_confirmed, user_last_name, user_oldest_departure_date, user_organization_id," +
                "user_permissions, user_preferred_supervisor_id, user_profile_picture_url, user_wants_ics, user_wants_newsletter, user_wants_proof_of_travel) " +
                "SELECT user_id, sync_deleted_locally, sync_updated_mask, sync_server_id, sync_error_message, user_address_id, user_authentication_schemes, user_email, user_first_name, user_flexibility_filter, user_godparent_token, user_is_email_confirmed, user_last_name, user_oldest_departure_date, user_organization_id," +
                "user_permissions, user_preferred_supervisor_id, user_profile_picture_url, user_wants_ics, user_wants_newsletter, user_wants_proof_of_travel FROM tmp_Users");
        // Dropping tmp_Users also drops the indexes that SQLite kept on it through the rename.
        database.execSQL("DROP TABLE tmp_Users");

        return SchemaChanges.builder()
                .withTables()
                .build();
    }

}
