/*
 * Moves passengers that have no user into a new Travellers table and rebuilds Trips so each trip
 * points at a traveller instead of a passenger. Rows are copied out of Passengers before being
 * deleted there. Trips is then renamed, recreated and refilled, and its temporary copy is dropped.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class TravellersUpgrade extends DatabaseSchema {

    public TravellersUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        db.execSQL("CREATE TABLE Travellers (_id INTEGER PRIMARY KEY AUTOINCREMENT, traveller_id TEXT NOT NULL, traveller_first_name TEXT, traveller_gender TEXT, traveller_last_name TEXT, UNIQUE (traveller_id) ON CONFLICT REPLACE)");

        // This copy must come before the DELETE below, which removes the same rows (those where
        // passenger_user_id IS NULL) from Passengers.
        db.execSQL("INSERT INTO Travellers(traveller_id, traveller_first_name, traveller_gender, traveller_last_name) "
                + "SELECT passenger_id, passenger_first_name, passenger_gender, passenger_last_name FROM Passengers WHERE passenger_user_id IS NULL");

        db.execSQL("DELETE FROM Passengers WHERE passenger_user_id IS NULL");

        db.execSQL("ALTER TABLE Trips RENAME TO tmp_Trips");
        db.execSQL("CREATE TABLE Trips (_id INTEGER PRIMARY KEY AUTOINCREMENT, trip_id TEXT NOT NULL, trip_cents INTEGER, trip_currency TEXT, trip_folder_id TEXT NOT NULL REFERENCES Folders (folder_id), trip_traveller_id TEXT NOT NULL REFERENCES Travellers (traveller_id), UNIQUE (trip_id) ON CONFLICT REPLACE)");
        // Old trip_passenger_id values are stored unchanged as trip_traveller_id. Because that
        // column is NOT NULL, a trip with a null passenger id makes this INSERT fail.
        db.execSQL(
                "INSERT INTO Trips(trip_id, trip_cents, trip_currency, trip_folder_id, trip_traveller_id) "
                        + "SELECT trip_id, trip_cents, trip_currency, trip_folder_id, trip_passenger_id FROM tmp_Trips"
        );

        db.execSQL("DROP TABLE tmp_Trips");

        return SchemaChanges.builder()
                .withTables()
                .withIndexes()
                .build();
    }

}
