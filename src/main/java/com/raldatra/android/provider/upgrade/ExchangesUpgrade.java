/*
 * Creates the Exchanges table and returns SchemaChanges.NONE.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class ExchangesUpgrade extends DatabaseSchema {

    public ExchangesUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // Unlike the other tables created in these upgrades, Exchanges declares no _id column.
        // Rows are keyed only by the unique exchange_id, and a repeated id replaces the earlier
        // row.
        getDatabase().execSQL("CREATE TABLE Exchanges (exchange_id TEXT NOT NULL, exchange_cents INTEGER, exchange_currency TEXT, exchange_messages TEXT, exchange_penalty_cents INTEGER, exchange_pnr_ids TEXT, exchange_status TEXT, UNIQUE (exchange_id) ON CONFLICT REPLACE)");
        return SchemaChanges.NONE;
    }

}
