/*
 * Adds a nullable segment_onboard_services TEXT column to Segments and returns a change set with
 * withIndexes() set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public class AddSegmentOnboardServicesColumnUpgrade extends DatabaseSchema {

    public AddSegmentOnboardServicesColumnUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // Existing segments read NULL in the new column until it is written.
        getDatabase().execSQL("ALTER TABLE Segments ADD COLUMN segment_onboard_services TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
