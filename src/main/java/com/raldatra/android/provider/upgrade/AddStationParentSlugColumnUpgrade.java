/*
 * Adds a nullable station_parent_slug TEXT column to Stations and returns a change set with
 * withIndexes() set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class AddStationParentSlugColumnUpgrade extends DatabaseSchema {

    public AddStationParentSlugColumnUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // Existing stations read NULL. The ALTER throws if the column already exists.
        getDatabase().execSQL("ALTER TABLE Stations ADD COLUMN station_parent_slug TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
