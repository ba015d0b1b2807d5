/*
 * Adds an is_on_demand INTEGER column and a uuid TEXT column to TravelDocuments, then returns a
 * change set with withIndexes() set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public class AddTravelDocumentOnDemandAndUuidColumnsUpgrade extends DatabaseSchema {

    public AddTravelDocumentOnDemandAndUuidColumnsUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // SQLite's ADD COLUMN takes one column per statement, hence two calls. If the second
        // fails, nothing in this method undoes the first.
        getDatabase().execSQL("ALTER TABLE TravelDocuments ADD COLUMN is_on_demand INTEGER");
        getDatabase().execSQL("ALTER TABLE TravelDocuments ADD COLUMN uuid TEXT");
        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
