/*
 * Adds a text user_authentication_schemes column to Users, NULL for existing users since no
 * default is set, and returns SchemaChanges.NONE instead of a built value.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class UserAuthenticationSchemesUpgrade extends DatabaseSchema {

    public UserAuthenticationSchemesUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Users ADD COLUMN user_authentication_schemes TEXT");

        return SchemaChanges.NONE;
    }

}
