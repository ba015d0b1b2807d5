/*
 * Rebuilds Segments so that each row gets an integer _id primary key, using the same rename,
 * create, copy and drop sequence as the Pnrs rebuild. Old rows are read from tmp_Segments by
 * explicit column names, and SQLite fills in the new key. The result marks both tables and
 * indexes.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

/**
 * Add _id column to the Segments table.
 */
public final class SegmentsIdColumnUpgrade extends DatabaseSchema {

    public SegmentsIdColumnUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        // ALTER TABLE ADD COLUMN cannot add a PRIMARY KEY column, so the table is rebuilt instead.
        // The rename keeps the old rows as tmp_Segments and frees the name Segments.
        db.execSQL("ALTER TABLE Segments RENAME TO tmp_Segments");
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so it aliases the rowid, and SQLite never
        // reuses a value, tracking the last one in sqlite_sequence. The text key stays in id,
        // still guarded by UNIQUE ... ON CONFLICT REPLACE.
        db.execSQL(
                "CREATE TABLE Segments" +
                        " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        " id TEXT NOT NULL," +
                        " segment_arrival_date INTEGER," +
                        " segment_arrival_station_id TEXT NOT NULL REFERENCES Stations (station_id)," +
                        " segment_arrival_timezone INTEGER," +
                        " segment_boarding_period INTEGER," +
                        " segment_car TEXT," +
                        " segment_carrier TEXT," +
                        " segment_condition_id TEXT DEFAULT NULL REFERENCES Conditions (condition_id)," +
                        " segment_cui_id TEXT DEFAULT NULL REFERENCES Cuis (cui_id)," +
                        " segment_departure_date INTEGER," +
                        " segment_departure_station_id TEXT NOT NULL REFERENCES Stations (station_id)," +
                        " segment_departure_timezone INTEGER," +
                        " segment_digest TEXT," +
                        " segment_extras TEXT," +
                        " segment_formatted_seating TEXT," +
                        " segment_identification_document TEXT," +
                        " segment_is_refundable INTEGER," +
                        " segment_reservation TEXT," +
                        " segment_seat TEXT," +
                        " segment_seat_noise_confort TEXT," +
                        " segment_train_name TEXT," +
                        " segment_train_number TEXT," +
                        " segment_travel_class TEXT," +
                        " segment_trip_id TEXT NOT NULL REFERENCES Trips (trip_id)," +
                        " UNIQUE (id) ON CONFLICT REPLACE)"
        );
        // Lists 24 columns, every one except _id, so SQLite numbers the copied rows as it inserts
        // them. Three old rows get _id 1, 2 and 3, and a later insert gets 4 even if row 3 has
        // since been deleted. The names must match tmp_Segments exactly,
        // segment_seat_noise_confort included, or the statement throws.
        db.execSQL(
                "INSERT INTO Segments(id, segment_arrival_date, segment_arrival_station_id, " +
                        "segment_arrival_timezone, segment_boarding_period, segment_car, segment_carrier, " +
                        "segment_condition_id, segment_cui_id, segment_departure_date, segment_departure_station_id, " +
                        "segment_departure_timezone, segment_digest, segment_extras, segment_formatted_seating, " +
                        "segment_identification_document, segment_is_refundable, segment_reservation, segment_seat, " +
                        "segment_seat_noise_confort, segment_train_name, segment_train_number, segment_travel_class, " +
                        "segment_trip_id) SELECT id, segment_arrival_date, segment_arrival_station_id, " +
                        "segment_arrival_timezone, segment_boarding_period, segment_car, segment_carrier, " +
                        "segment_condition_id, segment_cui_id, segment_departure_date, segment_departure_station_id, " +
                        "segment_departure_timezone, segment_digest, segment_extras, segment_formatted_seating, " +
                        "segment_identification_document, segment_is_refundable, segment_reservation, segment_seat, " +
                        "segment_seat_noise_confort, segment_train_name, segment_train_number, segment_travel_class, " +
                        "segment_trip_id FROM tmp_Segments"
        );
        // Dropped only after every row has been copied, so no segment is lost.
        db.execSQL("DROP TABLE tmp_Segments");

        // The result marks both tables and indexes, matching the Pnrs rebuild.
        return SchemaChanges.builder().withTables().withIndexes().build();
    }

}
