/*
 * Creates the SegmentsRealTime table, with platform columns and a required digest, and returns a
 * change set with both withTables() and withIndexes() set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class CreateSegmentsRealTimeTableUpgrade extends DatabaseSchema {

    public CreateSegmentsRealTimeTableUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // ON CONFLICT REPLACE sits on the primary key, so an insert naming an existing _id
        // replaces that row. The digest is the only NOT NULL column, so an insert without it
        // fails.
        getDatabase().execSQL("CREATE TABLE SegmentsRealTime ("
                + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, "
                + "segment_real_time_arrival_platform TEXT, "
                + "segment_real_time_departure_platform TEXT, "
                + "segment_real_time_digest TEXT NOT NULL)");

        return SchemaChanges.builder()
                .withTables()
                .withIndexes()
                .build();
    }

}
