/*
 * Adds a nullable card_via_station_id TEXT column to Cards that references Stations (station_id),
 * and returns a change set with withIndexes() set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class AddCardViaStationIdColumnUpgrade extends DatabaseSchema {

    public AddCardViaStationIdColumnUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // Existing cards read NULL here, and the statement throws if Cards already has this
        // column.
        getDatabase().execSQL("ALTER TABLE Cards ADD COLUMN card_via_station_id TEXT "
                + "REFERENCES Stations (station_id)");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
