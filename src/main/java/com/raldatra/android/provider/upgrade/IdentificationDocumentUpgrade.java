/*
 * Adds issuing-country and nationality text columns to IdentificationDocuments and returns a
 * SchemaChanges built with withIndexes.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class IdentificationDocumentUpgrade extends DatabaseSchema {

    public IdentificationDocumentUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // Each ALTER TABLE adds one column, because SQLite's ADD COLUMN takes a single column per
        // statement. Documents already stored read NULL in both new columns.
        getDatabase().execSQL(
                "ALTER TABLE IdentificationDocuments ADD COLUMN identification_document_issuing_country TEXT"
        );
        getDatabase().execSQL(
                "ALTER TABLE IdentificationDocuments ADD COLUMN identification_document_nationality TEXT"
        );

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
