/*
 * Adds a nullable segment_seat_noise_confort TEXT column to Segments and returns a change set with
 * withIndexes() set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class AddSegmentSeatNoiseConfortColumnUpgrade extends DatabaseSchema {

    public AddSegmentSeatNoiseConfortColumnUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // The column name is used exactly as spelled. Any query must match it, and existing rows
        // start at NULL.
        getDatabase().execSQL("ALTER TABLE Segments ADD COLUMN segment_seat_noise_confort TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
