/*
 * Adds a text segment_brand column to Segments, which reads NULL for segments already stored since
 * it has no default, and returns a SchemaChanges built with withIndexes.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class SegmentBrandUpgrade extends DatabaseSchema {

    public SegmentBrandUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Segments ADD COLUMN segment_brand TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
