/*
 * Adds the nullable pnr_terms_of_transportation text column to Pnrs and reports index changes
 * through the SchemaChanges builder.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.raldatra.android.database.DatabaseSchema;

/**
 * Add the new column for the terms of transportation of a PNR
 */
public final class PnrTermsOfTransportationUpgrade extends DatabaseSchema {

    public PnrTermsOfTransportationUpgrade(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public SchemaChanges getChanges() {
        SQLiteDatabase database = getDatabase();

        // Existing rows get NULL in the new column. Running this twice fails, since SQLite rejects
        // a duplicate column name.
        database.execSQL("ALTER TABLE Pnrs ADD COLUMN pnr_terms_of_transportation TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
