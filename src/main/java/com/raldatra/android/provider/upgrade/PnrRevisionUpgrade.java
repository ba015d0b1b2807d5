/*
 * Adds a pnr_revision column to Pnrs, declared TEXT with no default so existing rows read NULL,
 * and returns a SchemaChanges built with withIndexes.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class PnrRevisionUpgrade extends DatabaseSchema {

    public PnrRevisionUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Pnrs ADD COLUMN pnr_revision TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }
}
