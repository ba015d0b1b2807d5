/*
 * Adds a nullable user_concur_id TEXT column to Users and returns SchemaChanges.NONE.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class AddUserConcurIdColumnUpgrade extends DatabaseSchema {

    public AddUserConcurIdColumnUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        // Existing users read NULL here until the value is written.
        db.execSQL("ALTER TABLE Users ADD COLUMN user_concur_id TEXT");

        return SchemaChanges.NONE;
    }

}
