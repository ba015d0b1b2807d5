/*
 * Adds a TravelDocuments_Passengers link table that pairs a travel document id with a passenger
 * id. It returns SchemaChanges.NONE, so no further schema work is reported for this step.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class TravelDocumentPassengersUpgrade extends DatabaseSchema {

    public TravelDocumentPassengersUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        // No unique constraint covers the pair, so the same document and passenger can be linked
        // more than once.
        db.execSQL("CREATE TABLE TravelDocuments_Passengers ("
                + "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, "
                + "travel_document_passenger_travel_document_id TEXT NOT NULL REFERENCES TravelDocuments (travel_document_id), "
                + "travel_document_passenger_passenger_id TEXT NOT NULL REFERENCES Passengers (passenger_id))");

        return SchemaChanges.NONE;
    }
}
