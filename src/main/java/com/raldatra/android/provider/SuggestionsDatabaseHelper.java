/*
 * Opens the station suggestions database at schema version 2. On first creation it builds the
 * Stations table and its parent-id index. It also adds a view that pairs each station with its
 * parent's columns, then loads the bundled seed through StationSeedLoader. An upgrade from any
 * older version discards all rows and repeats the whole creation, including the reseed.
 */
package com.raldatra.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SuggestionsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The seeder is created with the helper's context and is used only when the database is
     * created.
     */
    private final StationSeedLoader stationSeeder;

    public SuggestionsDatabaseHelper(final Context context) {
        // Raising this version number makes SQLiteOpenHelper call onUpgrade on existing installs.
        super(context, "suggestions2.db", null, 2);
        this.stationSeeder = new StationSeedLoader(context);
    }

    /**
     * Dropping the view first lets this run again on an existing database without failing. The
     * LEFT JOIN keeps stations that have no parent, and their station_parent_* columns are NULL.
     * Because station_id is unique, each station appears at most once.
     */
    private void createStationsView(final SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS StationsView;");
        db.execSQL(
                "CREATE VIEW StationsView AS " +
                        "SELECT " +
                        "Self.station_id AS station_id, " +
                        "Self.station_info AS station_info, " +
                        "Self.station_is_sellable AS station_is_sellable, " +
                        "Self.station_latitude AS station_latitude, " +
                        "Self.station_longitude AS station_longitude, " +
                        "Self.station_name AS station_name, " +
                        "Self.station_normalized_info AS station_normalized_info, " +
                        "Self.station_normalized_name AS station_normalized_name, " +
                        "Self.station_parent_id AS station_parent_id, " +
                        "Self.station_score AS station_score, " +
                        "Self.station_slug AS station_slug, " +
                        "Parents.station_info AS station_parent_info, " +
                        "Parents.station_is_sellable AS station_parent_is_sellable, " +
                        "Parents.station_latitude AS station_parent_latitude, " +
                        "Parents.station_longitude AS station_parent_longitude, " +
                        "Parents.station_name AS station_parent_name, " +
                        "Parents.station_normalized_info AS station_parent_normalized_info, " +
                        "Parents.station_normalized_name AS station_parent_normalized_name, " +
                        "Parents.station_score AS station_parent_score, " +
                        "Parents.station_slug AS station_parent_slug " +
                        "FROM Stations AS Self " +
                        "LEFT JOIN Stations AS Parents " +
                        "ON Self.station_parent_id = Parents.station_id"
        );
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // ON CONFLICT REPLACE applies to the UNIQUE constraint, so inserting an existing
        // station_id deletes the old row and keeps the new one. If the seed repeats an id, the
        // last entry wins. NOT NULL on station_id has no such clause, so a seed entry without an
        // id makes the insert throw.
        db.execSQL(
                "CREATE TABLE Stations (" +
                        "station_id TEXT NOT NULL, " +
                        "station_info TEXT, " +
                        "station_is_sellable  INTEGER, " +
                        "station_latitude  REAL, " +
                        "station_longitude REAL, " +
                        "station_name TEXT, " +
                        "station_normalized_info TEXT, " +
                        "station_normalized_name TEXT, " +
                        "station_parent_id TEXT, " +
                        "station_score REAL, " +
                        "station_slug TEXT, " +
                        "UNIQUE (station_id) " +
                        "ON CONFLICT REPLACE)"
        );

        // Index on the parent station id.
        db.execSQL("CREATE INDEX idx_station_parent_id ON Stations(station_parent_id)");
        // The view only references the table, so it can be created before the seed data exists.
        createStationsView(db);
        // Seeding runs inside the transaction SQLiteOpenHelper opens for onCreate, so a parse or
        // insert failure rolls back the table, index and view as well.
        this.stationSeeder.seed(db);
    }

    /**
     * Dropping the table also drops its index. onCreate then replaces the view and reseeds, so no
     * old row survives whatever the version numbers are.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Drop the tables.
        db.execSQL("DROP TABLE IF EXISTS Stations");

        // Recreate them.
        onCreate(db);
    }
}
