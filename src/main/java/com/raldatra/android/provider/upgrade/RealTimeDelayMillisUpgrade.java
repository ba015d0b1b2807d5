/*
 * Rescales both delay columns of every SegmentsRealTime row in place with two UPDATE statements,
 * then returns SchemaChanges.NONE because no table or column is added.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class RealTimeDelayMillisUpgrade extends DatabaseSchema {
    public RealTimeDelayMillisUpgrade(SQLiteDatabase database) {
        super(database);
    }


    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase database = getDatabase();

        // Real-time delays are scaled from seconds to milliseconds
        database.execSQL("UPDATE SegmentsRealTime SET segment_real_time_arrival_delay = 1000 * segment_real_time_arrival_delay");
        // Departure delays are scaled the same way: a stored 90 becomes 90000 and NULL stays NULL.
        // A second run would multiply again, to 90000000, so this must run only once.
        database.execSQL("UPDATE SegmentsRealTime SET segment_real_time_departure_delay = 1000 * segment_real_time_departure_delay");

        return SchemaChanges.NONE;
    }
}
