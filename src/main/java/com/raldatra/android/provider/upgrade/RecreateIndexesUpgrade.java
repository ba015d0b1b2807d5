/*
 * Runs no SQL of its own and returns a change set with only withIndexes() set. Acting on that flag
 * is left to whoever reads the result.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public class RecreateIndexesUpgrade extends DatabaseSchema {

    public RecreateIndexesUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
