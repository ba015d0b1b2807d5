/*
 * Adds an organization_uuid text column to Organizations and returns a SchemaChanges built with
 * withIndexes.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class OrganizationUuidUpgrade extends DatabaseSchema {

    public OrganizationUuidUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // No default is given, so organizations stored before the upgrade read a NULL uuid.
        getDatabase().execSQL("ALTER TABLE Organizations ADD COLUMN organization_uuid TEXT");

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }
}
