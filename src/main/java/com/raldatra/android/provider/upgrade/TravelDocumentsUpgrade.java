/*
 * Schema step that drops TravelDocuments_Passengers, rebuilds TravelDocuments with a fixed column
 * set while keeping its rows, and creates a TravelDocuments_Segments link table; the result is
 * built with withTables().
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class TravelDocumentsUpgrade extends DatabaseSchema {

    public TravelDocumentsUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        SQLiteDatabase db = getDatabase();

        db.execSQL("DROP TABLE TravelDocuments_Passengers");

        // Rename, recreate, copy, drop: the rename frees the name for the new table, and the copy
        // must finish before the old table is dropped.
        db.execSQL("ALTER TABLE TravelDocuments RENAME TO tmp_TravelDocuments");
        db.execSQL("CREATE TABLE TravelDocuments (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, travel_document_filename TEXT, travel_document_journey_type TEXT, travel_document_type TEXT, travel_document_url TEXT, UNIQUE (id) ON CONFLICT REPLACE)");
        // Only the five listed columns are copied, not _id, so rows get fresh AUTOINCREMENT ids,
        // and old rows sharing an id collapse to one under ON CONFLICT REPLACE.
        db.execSQL("INSERT INTO TravelDocuments(id, travel_document_filename, travel_document_journey_type, travel_document_type, travel_document_url) SELECT id, travel_document_filename, travel_document_journey_type, travel_document_type, travel_document_url FROM tmp_TravelDocuments");
        db.execSQL("DROP TABLE tmp_TravelDocuments");

        db.execSQL("CREATE TABLE TravelDocuments_Segments (_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, travel_document_segment_travel_document_id TEXT NOT NULL REFERENCES TravelDocuments (travel_document_id), travel_document_segment_segment_id TEXT NOT NULL REFERENCES Segments (segment_id))");

        return SchemaChanges.builder()
            .withTables()
            .build();
    }
}
