/*
 * Adds two nullable TEXT columns to Cards, each referencing Stations (station_id), and returns a
 * change set built with withIndexes() set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

/**
 * Adds columns to the Cards table.
 */
public final class AddCardStationColumnsUpgrade extends DatabaseSchema {

    public AddCardStationColumnsUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        // Neither column has a DEFAULT, so existing cards read NULL in both. SQLite accepts
        // REFERENCES on an added column only when its default is NULL.
        db.execSQL("ALTER TABLE Cards ADD COLUMN card_destination_station_id TEXT "
                + "REFERENCES Stations (station_id)");
        db.execSQL("ALTER TABLE Cards ADD COLUMN card_origin_station_id TEXT "
                + "REFERENCES Stations (station_id)");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
