/*
 * Adds five columns to SegmentsRealTime: a cause and a delay for arrival, the same pair for
 * departure, and a disruption type. It then returns a SchemaChanges built with withIndexes.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class SegmentRealTimeUpgrade extends DatabaseSchema {

    public SegmentRealTimeUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // Each column gets its own ALTER TABLE, since SQLite adds a single column per statement.
        // Existing real-time rows read NULL in all five columns.
        getDatabase().execSQL("ALTER TABLE SegmentsRealTime ADD COLUMN segment_real_time_arrival_cause TEXT");
        getDatabase().execSQL("ALTER TABLE SegmentsRealTime ADD COLUMN segment_real_time_arrival_delay INTEGER");

        getDatabase().execSQL("ALTER TABLE SegmentsRealTime ADD COLUMN segment_real_time_departure_cause TEXT");
        getDatabase().execSQL("ALTER TABLE SegmentsRealTime ADD COLUMN segment_real_time_departure_delay INTEGER");

        getDatabase().execSQL("ALTER TABLE SegmentsRealTime ADD COLUMN segment_real_time_disruption_type TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
