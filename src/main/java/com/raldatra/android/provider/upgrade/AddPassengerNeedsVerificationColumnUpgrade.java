/*
 * Adds a passenger_needs_verification INTEGER column to Passengers and returns a change set with
 * withIndexes() set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class AddPassengerNeedsVerificationColumnUpgrade extends DatabaseSchema {

    public AddPassengerNeedsVerificationColumnUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        // There is no DEFAULT, so passengers that existed before this runs read NULL, not 0, until
        // the column is written.
        db.execSQL("ALTER TABLE Passengers ADD COLUMN passenger_needs_verification INTEGER");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
