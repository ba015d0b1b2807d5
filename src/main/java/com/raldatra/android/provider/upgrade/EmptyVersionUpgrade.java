/*
 * Executes no SQL. It only returns a SchemaChanges built with withIndexes(), so any work for this
 * version comes from how the caller handles that result.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class EmptyVersionUpgrade extends DatabaseSchema {
    public EmptyVersionUpgrade(SQLiteDatabase database) {
        super(database);
    }


    @Override
    public SchemaChanges getChanges() {
        return SchemaChanges.builder().withIndexes().build();
    }
}
