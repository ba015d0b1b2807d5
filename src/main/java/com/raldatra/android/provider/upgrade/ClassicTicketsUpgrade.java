/*
 * Runs two ALTER TABLE statements on Users through the database passed to the constructor, then
 * returns SchemaChanges.NONE rather than a built value.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

/**
 * Adds the user_classic_tickets_choice_allowed and user_prefers_classic_tickets columns.
 */
public final class ClassicTicketsUpgrade extends DatabaseSchema {

    public ClassicTicketsUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        // Users rows that exist before the upgrade read NULL in both new columns, since neither
        // has a default.
        db.execSQL("ALTER TABLE Users ADD COLUMN user_classic_tickets_choice_allowed INTEGER");
        db.execSQL("ALTER TABLE Users ADD COLUMN user_prefers_classic_tickets INTEGER");

        return SchemaChanges.NONE;
    }

}
