/*
 * Adds a nullable condition_digest TEXT column to Conditions and returns SchemaChanges.NONE rather
 * than a built change set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class AddConditionDigestColumnUpgrade extends DatabaseSchema {

    public AddConditionDigestColumnUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // Rows already in Conditions read NULL for the new digest.
        getDatabase().execSQL("ALTER TABLE Conditions ADD COLUMN condition_digest TEXT");

        return SchemaChanges.NONE;
    }

}
