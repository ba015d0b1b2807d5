/*
 * Adds a text pnr_refundable_parts column to Pnrs, which reads NULL for rows already stored since
 * no default is given, and returns SchemaChanges.NONE.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class PnrRefundablePartsUpgrade extends DatabaseSchema {

    public PnrRefundablePartsUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE Pnrs ADD COLUMN pnr_refundable_parts TEXT");
        return SchemaChanges.NONE;
    }

}
