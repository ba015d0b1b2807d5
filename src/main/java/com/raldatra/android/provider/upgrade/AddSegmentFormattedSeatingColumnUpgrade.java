/*
 * Adds a nullable segment_formatted_seating TEXT column to Segments and returns a change set with
 * withIndexes() set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class AddSegmentFormattedSeatingColumnUpgrade extends DatabaseSchema {

    public AddSegmentFormattedSeatingColumnUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // Existing segments read NULL. The ALTER throws if Segments already has this column.
        getDatabase().execSQL("ALTER TABLE Segments ADD COLUMN segment_formatted_seating TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
