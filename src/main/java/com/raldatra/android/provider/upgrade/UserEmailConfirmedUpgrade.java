/*
 * Adds a nullable INTEGER user_is_email_confirmed column to Users, which is NULL for existing
 * users, and returns SchemaChanges.NONE.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class UserEmailConfirmedUpgrade extends DatabaseSchema {
    public UserEmailConfirmedUpgrade(SQLiteDatabase database) {
        super(database);
    }


    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Users ADD COLUMN user_is_email_confirmed INTEGER");

        return SchemaChanges.NONE;
    }
}
