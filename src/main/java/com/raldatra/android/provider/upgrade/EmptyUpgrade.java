/*
 * Runs no SQL and returns SchemaChanges.NONE, so applying it leaves the schema as it was.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public class EmptyUpgrade extends DatabaseSchema {

    public EmptyUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        return SchemaChanges.NONE;
    }

}
