/*
 * Rebuilds Segments by renaming it to tmp_Segments, creating a new Segments with the listed
 * columns, copying those columns over by name, and dropping tmp_Segments. It returns
 * SchemaChanges.NONE.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class RebuildSegmentsTableUpgrade extends DatabaseSchema {

    public RebuildSegmentsTableUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        // Throws if tmp_Segments already exists. The rename must come first so the CREATE below
        // can reuse the name Segments.
        db.execSQL("ALTER TABLE Segments RENAME TO tmp_Segments");
        // The CREATE sets four NOT NULL columns: id, both station ids (each referencing Stations)
        // and segment_trip_id (referencing Trips). segment_condition_id defaults to NULL and
        // references Conditions. id carries UNIQUE ... ON CONFLICT REPLACE.
        db.execSQL("CREATE TABLE Segments ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id TEXT NOT NULL, "
                + "segment_car INTEGER, "
                + "segment_carrier TEXT, "
                + "segment_condition_id TEXT DEFAULT NULL REFERENCES Conditions (condition_id), "
                + "segment_digest TEXT, "
                + "segment_is_refundable INTEGER, "
                + "segment_formatted_seating TEXT, "
                + "segment_reservation TEXT, "
                + "segment_seat INTEGER, "
                + "segment_seat_noise_confort TEXT, "
                + "segment_arrival_date INTEGER, "
                + "segment_arrival_station_id TEXT NOT NULL REFERENCES Stations (station_id), "
                + "segment_arrival_timezone INTEGER, "
                + "segment_departure_date INTEGER, "
                + "segment_departure_station_id TEXT NOT NULL REFERENCES Stations (station_id), "
                + "segment_departure_timezone INTEGER, "
                + "segment_train_name TEXT, "
                + "segment_train_number TEXT, "
                + "segment_travel_class TEXT, "
                + "segment_trip_id TEXT NOT NULL REFERENCES Trips (trip_id), "
                + "UNIQUE (id) ON CONFLICT REPLACE)");
        // _id is not copied, so rows receive new _id values from the new table. Any old row with
        // NULL in id, either station id or segment_trip_id makes the whole INSERT fail. Every
        // listed column must exist in tmp_Segments, or the statement throws. Duplicate ids
        // collapse to one row.
        db.execSQL("INSERT INTO Segments"
                + "(id, "
                + "segment_car, "
                + "segment_carrier, "
                + "segment_condition_id, "
                + "segment_digest, "
                + "segment_is_refundable, "
                + "segment_formatted_seating, "
                + "segment_reservation, "
                + "segment_seat, "
                + "segment_seat_noise_confort, "
                + "segment_arrival_date, "
                + "segment_arrival_station_id, "
                + "segment_arrival_timezone, "
                + "segment_departure_date, "
                + "segment_departure_station_id, "
                + "segment_departure_timezone, "
                + "segment_train_name, "
                + "segment_train_number, "
                + "segment_travel_class, "
                + "segment_trip_id) "
                + "SELECT "
                + "id, "
                + "segment_car, "
                + "segment_carrier, "
                + "segment_condition_id, "
                + "segment_digest, "
                + "segment_is_refundable, "
                + "segment_formatted_seating, "
                + "segment_reservation, "
                + "segment_seat, "
                + "segment_seat_noise_confort, "
                + "segment_arrival_date, "
                + "segment_arrival_station_id, "
                + "segment_arrival_timezone, "
                + "segment_departure_date, "
                + "segment_departure_station_id, "
                + "segment_departure_timezone, "
                + "segment_train_name, "
                + "segment_train_number, "
                + "segment_travel_class, "
                + "segment_trip_id "
                + "FROM tmp_Segments");
        // Old columns that the INSERT did not name, and their data, are gone once tmp_Segments is
        // dropped.
        db.execSQL("DROP TABLE tmp_Segments");

        // The result is NONE even though the table was recreated, so no table or index flag is
        // set.
        return SchemaChanges.NONE;
    }

}
