/*
 * Adds a nullable pnr_messages TEXT column to Pnrs, which is NULL on existing rows, and returns
 * SchemaChanges.NONE because the structure is otherwise untouched.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class PnrMessagesUpgrade extends DatabaseSchema {
    public PnrMessagesUpgrade(SQLiteDatabase database) {
        super(database);
    }


    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Pnrs ADD COLUMN pnr_messages TEXT");

        return SchemaChanges.NONE;
    }
}
