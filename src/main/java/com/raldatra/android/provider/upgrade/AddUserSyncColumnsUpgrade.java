/*
 * Adds four sync columns to Users, then fills sync_server_id from each row's existing id, and
 * returns SchemaChanges.NONE.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class AddUserSyncColumnsUpgrade extends DatabaseSchema {

    public AddUserSyncColumnsUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        // The two DEFAULT 0 columns are filled with 0 for rows already present. The two TEXT
        // columns start as NULL.
        db.execSQL("ALTER TABLE Users ADD COLUMN sync_to_delete INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE Users ADD COLUMN sync_updated_mask INTEGER DEFAULT 0");
        db.execSQL("ALTER TABLE Users ADD COLUMN sync_server_id TEXT");
        // sync_server_id has to exist before the UPDATE below can fill it. For example, a row with
        // id 'u1' ends up with sync_server_id 'u1'.
        db.execSQL("ALTER TABLE Users ADD COLUMN sync_error_message TEXT");

        // Initialize the sync_server_id column with the values of the id column.
        db.execSQL("UPDATE Users SET sync_server_id = id");

        return SchemaChanges.NONE;
    }

}
