/*
 * Creates the Organizations table, adds pnr_captured_mi_data to Pnrs and travel_document_label to
 * TravelDocuments, and returns a change set with withIndexes() set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public class CreateOrganizationsTableUpgrade extends DatabaseSchema {

    public CreateOrganizationsTableUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // Organizations has no _id column. Uniqueness rests on organization_id, so inserting an
        // existing organization_id replaces the earlier row. organization_user_id may be NULL.
        getDatabase().execSQL("CREATE TABLE Organizations ("
                + "organization_id TEXT NOT NULL, "
                + "organization_name TEXT, "
                + "organization_user_id TEXT REFERENCES Users (user_id), "
                + "organization_management_information TEXT, "
                + "UNIQUE (organization_id) ON CONFLICT REPLACE)");
        // These two ALTERs touch Pnrs and TravelDocuments, not Organizations. Both tables must
        // exist, and both new columns start NULL for existing rows.
        getDatabase().execSQL("ALTER TABLE Pnrs ADD COLUMN pnr_captured_mi_data TEXT");
        getDatabase().execSQL("ALTER TABLE TravelDocuments ADD COLUMN travel_document_label TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
