/*
 * Rebuilds the IdentificationDocuments table in place, adding foreign key REFERENCES on its
 * address, card, passenger and user columns while keeping its rows. The four statements must run
 * in this order: the name is freed before the new table is created, and the rows are copied before
 * the old table is dropped.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.raldatra.android.database.DatabaseSchema;

/**
 * Recreates the IdentificationDocuments table with its foreign key references, keeping its rows
 */
public final class IdentificationDocumentsUpgrade extends DatabaseSchema {

    public IdentificationDocumentsUpgrade(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public SchemaChanges getChanges() {
        SQLiteDatabase database = getDatabase();

        // SQLite keeps the old indexes attached to the renamed table, so they disappear along with
        // it at the DROP below.
        database.execSQL("ALTER TABLE IdentificationDocuments RENAME TO tmp_IdentificationDocuments");
        // SQLite checks these REFERENCES clauses only while foreign key enforcement is switched on
        // for the connection.
        database.execSQL("CREATE TABLE IdentificationDocuments (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "id TEXT NOT NULL, " +
                "sync_to_delete INTEGER DEFAULT 0, " +
                "identification_document_country TEXT, " +
                "identification_document_expiration_date INTEGER, " +
                "identification_document_number TEXT, " +
                "identification_document_type TEXT, " +
                "identification_document_address_id TEXT REFERENCES Addresses (address_id), " +
                "identification_document_card_id TEXT REFERENCES Cards (card_id), " +
                "identification_document_passenger_id TEXT REFERENCES Passengers (passenger_id), " +
                "identification_document_user_id TEXT REFERENCES Users (user_id), " +
                "UNIQUE (id) ON CONFLICT REPLACE)");

        // Leaving _id out lets AUTOINCREMENT number the copied rows afresh. Rows that share an id
        // collapse into the last one copied through ON CONFLICT REPLACE. A NULL id fails the NOT
        // NULL check and aborts the copy.
        database.execSQL("INSERT INTO IdentificationDocuments(id, sync_to_delete, identification_document_country, identification_document_expiration_date, identification_document_number, identification_document_type, identification_document_address_id, identification_document_card_id, identification_document_passenger_id, identification_document_user_id) " +
                "SELECT id, sync_to_delete, identification_document_country, identification_document_expiration_date, identification_document_number, identification_document_type, identification_document_address_id, identification_document_card_id, identification_document_passenger_id, identification_document_user_id FROM tmp_IdentificationDocuments");
        database.execSQL("DROP TABLE tmp_IdentificationDocuments");

        return SchemaChanges.builder()
                .withTables()
                .withIndexes()
                .build();
    }

}
