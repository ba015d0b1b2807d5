/*
 * Rebuilds three tables in place, SegmentsRealTime, SuggestedStations and SuggestedTravels, so
 * each gets a new definition. Each table goes through the same steps in order: rename the table,
 * create the new one, copy the rows and drop the old copy. All steps run on the database held by
 * the base class. The returned SchemaChanges is built with withIndexes and withTables and goes
 * back to the DatabaseSchema caller.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class RealTimeSuggestionsUpgrade extends DatabaseSchema {

    public RealTimeSuggestionsUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        SQLiteDatabase db = getDatabase();

        // SegmentsRealTime
        db.execSQL("ALTER TABLE SegmentsRealTime RENAME TO tmp_SegmentsRealTime");
        // ON CONFLICT REPLACE on the _id primary key means that inserting a row with an explicit
        // _id that already exists deletes the old row instead of failing.
        getDatabase().execSQL("CREATE TABLE SegmentsRealTime ("
                + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, "
                + "segment_real_time_arrival_platform TEXT, "
                + "segment_real_time_departure_platform TEXT, "
                + "segment_real_time_digest TEXT NOT NULL REFERENCES Segments (segment_digest))");
        // The copy leaves out _id, so AUTOINCREMENT gives each copied row a fresh id in insertion
        // order, and old _id values are not kept.
        db.execSQL("INSERT INTO SegmentsRealTime(segment_real_time_arrival_platform, segment_real_time_departure_platform, segment_real_time_digest) "
                + "SELECT segment_real_time_arrival_platform, segment_real_time_departure_platform, segment_real_time_digest FROM tmp_SegmentsRealTime");
        // The renamed table is dropped only after the copy. If the INSERT throws, this line never
        // runs and the rows stay in tmp_SegmentsRealTime.
        db.execSQL("DROP TABLE tmp_SegmentsRealTime");

        // SuggestedStations
        db.execSQL("ALTER TABLE SuggestedStations RENAME TO tmp_SuggestedStations");
        db.execSQL("CREATE TABLE SuggestedStations ("
                + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, "
                + "suggested_station_order INTEGER, "
                + "suggested_station_user_id TEXT NOT NULL REFERENCES Users (user_id), "
                + "suggested_station_station_id TEXT NOT NULL REFERENCES Stations (station_id))");
        // Links here use text ids in Users and Stations rather than _id, so renumbering _id does
        // not change which user or station a row refers to.
        db.execSQL("INSERT INTO SuggestedStations(suggested_station_order, suggested_station_user_id, suggested_station_station_id) "
                + "SELECT suggested_station_order, suggested_station_user_id, suggested_station_station_id FROM tmp_SuggestedStations");
        db.execSQL("DROP TABLE tmp_SuggestedStations");

        // SuggestedTravels
        db.execSQL("ALTER TABLE SuggestedTravels RENAME TO tmp_SuggestedTravels");
        db.execSQL("CREATE TABLE SuggestedTravels ("
                + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, "
                + "suggested_travel_arrival_station_id TEXT NOT NULL REFERENCES Stations (station_id), "
                + "suggested_travel_departure_station_id TEXT NOT NULL REFERENCES Stations (station_id), "
                + "suggested_travel_order INTEGER, "
                + "suggested_travel_user_id TEXT NOT NULL REFERENCES Users (user_id))");
        db.execSQL("INSERT INTO SuggestedTravels(suggested_travel_arrival_station_id, suggested_travel_departure_station_id, suggested_travel_order, suggested_travel_user_id) "
                + "SELECT suggested_travel_arrival_station_id, suggested_travel_departure_station_id, suggested_travel_order, suggested_travel_user_id FROM tmp_SuggestedTravels");
        db.execSQL("DROP TABLE tmp_SuggestedTravels");

        return SchemaChanges.builder()
                .withIndexes()
                .withTables()
                .build();
    }
}
