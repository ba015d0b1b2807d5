/*
 * Adds a text station_country column to Stations, left NULL for stations already stored since it
 * has no default, and returns a SchemaChanges built with withIndexes.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class StationCountryUpgrade extends DatabaseSchema {

    public StationCountryUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Stations ADD COLUMN station_country TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
