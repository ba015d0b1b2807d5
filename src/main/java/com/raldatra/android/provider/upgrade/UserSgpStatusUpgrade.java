/*
 * Adds the integer column user_sgp_migration_status to Users and returns a SchemaChanges built
 * with withIndexes only.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class UserSgpStatusUpgrade extends DatabaseSchema {

    public UserSgpStatusUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        SQLiteDatabase db = getDatabase();
        // No DEFAULT is given, so every existing Users row holds NULL in the new column.
        db.execSQL("ALTER TABLE Users ADD COLUMN user_sgp_migration_status INTEGER");
        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }
}
