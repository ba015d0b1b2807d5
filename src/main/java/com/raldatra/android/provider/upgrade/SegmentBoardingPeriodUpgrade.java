/*
 * Adds an integer segment_boarding_period column to Segments with no default, so stored segments
 * read NULL, and returns a SchemaChanges built with withIndexes.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class SegmentBoardingPeriodUpgrade extends DatabaseSchema {

    public SegmentBoardingPeriodUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL(
                "ALTER TABLE Segments ADD COLUMN segment_boarding_period INTEGER");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
