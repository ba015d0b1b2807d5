/*
 * Adds an integer pnr_is_classic column to Pnrs with no default, so existing rows read NULL, and
 * returns SchemaChanges.NONE instead of a built value.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class PnrIsClassicUpgrade extends DatabaseSchema {

    public PnrIsClassicUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Pnrs ADD COLUMN pnr_is_classic INTEGER");
        return SchemaChanges.NONE;
    }

}
