/*
 * Adds a nullable TEXT user_third_party_id column to Users, which is NULL for existing users, and
 * returns SchemaChanges.NONE.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class UserThirdPartyIdUpgrade extends DatabaseSchema {
    public UserThirdPartyIdUpgrade(SQLiteDatabase database) {
        super(database);
    }


    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Users ADD COLUMN user_third_party_id TEXT");

        return SchemaChanges.NONE;
    }
}
