/*
 * Adds a nullable pnr_public_token TEXT column to Pnrs, leaving existing rows at NULL, and returns
 * a change set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public class AddPnrPublicTokenColumnUpgrade extends DatabaseSchema {

    public AddPnrPublicTokenColumnUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Pnrs ADD COLUMN pnr_public_token TEXT");

        // Both withTables() and withIndexes() are set on the result, not just one of them.
        return SchemaChanges.builder()
                .withTables()
                .withIndexes()
                .build();
    }

}
