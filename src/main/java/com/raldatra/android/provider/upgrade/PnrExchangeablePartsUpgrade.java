/*
 * Adds a text column pnr_exchangeable_parts to Pnrs and returns a SchemaChanges built with
 * withIndexes. Rows already in Pnrs read NULL in the new column, which has no default.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class PnrExchangeablePartsUpgrade extends DatabaseSchema {

    public PnrExchangeablePartsUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Pnrs ADD COLUMN pnr_exchangeable_parts TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
