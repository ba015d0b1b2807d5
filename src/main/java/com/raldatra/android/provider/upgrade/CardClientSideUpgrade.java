/*
 * Adds a client-side flag column to Cards and returns a SchemaChanges built with withIndexes.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class CardClientSideUpgrade extends DatabaseSchema {

    public CardClientSideUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // SQLite requires a non-null default when adding a NOT NULL column, so every existing card
        // gets 0 here.
        getDatabase().execSQL(
                "ALTER TABLE Cards ADD COLUMN card_client_side INTEGER NOT NULL DEFAULT 0"
        );

        return SchemaChanges.builder()
                .withIndexes()
                .build();
    }

}
