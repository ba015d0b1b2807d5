/*
 * Adds a text segment_extras column to Segments, which existing segments read as NULL because no
 * default is declared, and returns a SchemaChanges built with withIndexes.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class SegmentExtrasUpgrade extends DatabaseSchema {

    public SegmentExtrasUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Segments ADD COLUMN segment_extras TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
