/*
 * Runs no SQL of its own and returns a change set with only withIndexes() set, the same result as
 * RecreateIndexesUpgrade.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class RefreshIndexesUpgrade extends DatabaseSchema {

    public RefreshIndexesUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
