/*
 * Adds a nullable segment_transportation_mean TEXT column to Segments and returns a change set
 * with withIndexes() set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public class AddSegmentTransportationMeanColumnUpgrade extends DatabaseSchema {

    public AddSegmentTransportationMeanColumnUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // Rows present before the upgrade read NULL in this column.
        getDatabase().execSQL("ALTER TABLE Segments ADD COLUMN segment_transportation_mean TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
