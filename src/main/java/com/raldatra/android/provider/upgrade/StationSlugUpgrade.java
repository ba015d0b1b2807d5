/*
 * Adds a text station_slug column to Stations with no default, so rows already present read NULL,
 * and returns a SchemaChanges built with withIndexes.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class StationSlugUpgrade extends DatabaseSchema {

    public StationSlugUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Stations ADD COLUMN station_slug TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
