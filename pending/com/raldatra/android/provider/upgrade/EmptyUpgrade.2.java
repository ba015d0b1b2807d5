package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

/**
 * This migration does nothing except forcing a re-creation of the indexes.
 */
public final class EmptyUpgrade extends DatabaseSchema {

    public EmptyUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // No SQL is run; asking for indexes alone causes them to be rebuilt.
        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }
}
