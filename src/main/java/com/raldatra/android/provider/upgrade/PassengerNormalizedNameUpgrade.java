/*
 * Adds nullable normalized first-name and last-name TEXT columns to Passengers and returns a
 * SchemaChanges built with withIndexes(). Existing passengers get NULL in both, and nothing here
 * fills them in.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class PassengerNormalizedNameUpgrade extends DatabaseSchema {
    public PassengerNormalizedNameUpgrade(SQLiteDatabase database) {
        super(database);
    }


    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Passengers ADD COLUMN passenger_normalized_first_name TEXT");
        getDatabase().execSQL("ALTER TABLE Passengers ADD COLUMN passenger_normalized_last_name TEXT");

        return SchemaChanges.builder().withIndexes().build();
    }
}
