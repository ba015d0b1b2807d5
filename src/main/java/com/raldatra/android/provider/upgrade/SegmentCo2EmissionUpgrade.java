/*
 * Adds an integer segment_co2_emission column to Segments with no default, so existing segments
 * read NULL, and returns a SchemaChanges built with withIndexes.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class SegmentCo2EmissionUpgrade extends DatabaseSchema {

    public SegmentCo2EmissionUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Segments ADD COLUMN segment_co2_emission INTEGER");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
