/*
 * Adds a nullable segment_seat_type TEXT column to Segments and returns a change set with
 * withIndexes() set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class AddSegmentSeatTypeColumnUpgrade extends DatabaseSchema {

    public AddSegmentSeatTypeColumnUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // Existing segments read NULL. The statement throws if the column already exists.
        getDatabase().execSQL("ALTER TABLE Segments ADD COLUMN segment_seat_type TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
