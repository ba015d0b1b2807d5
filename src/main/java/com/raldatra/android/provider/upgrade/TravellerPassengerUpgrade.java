/*
 * Adds two columns to Travellers through getChanges and returns a SchemaChanges built with
 * withTables.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

/**
 * This upgrade adds the traveller_passenger_id and traveller_is_owned columns.
 */
public final class TravellerPassengerUpgrade extends DatabaseSchema {

    public TravellerPassengerUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();
        // traveller_passenger_id references Passengers(passenger_id). Like traveller_is_owned, it
        // has no default, so travellers already stored read NULL in both columns.
        db.execSQL("ALTER TABLE Travellers ADD COLUMN traveller_passenger_id TEXT REFERENCES Passengers (passenger_id)");
        db.execSQL("ALTER TABLE Travellers ADD COLUMN traveller_is_owned TEXT");

        return SchemaChanges.builder()
                .withTables()
                .build();
    }

}
