/*
 * Runs no SQL and returns SchemaChanges.NONE, which gives it the same behaviour as EmptyUpgrade.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class NoChangesUpgrade extends DatabaseSchema {

    public NoChangesUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        return SchemaChanges.NONE;
    }

}
