/*
 * Adds five nullable TEXT and INTEGER ambassador and godparent columns to Users, then returns
 * SchemaChanges.NONE.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class AmbassadorUpgrade extends DatabaseSchema {
    public AmbassadorUpgrade(SQLiteDatabase database) {
        super(database);
    }


    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase database = getDatabase();

        // The statements run one by one. If one throws, the later columns are not added and the
        // earlier ones remain unless a surrounding transaction is rolled back.
        database.execSQL("ALTER TABLE Users ADD COLUMN user_ambassador_reward_cents INTEGER");
        database.execSQL("ALTER TABLE Users ADD COLUMN user_ambassador_token TEXT");
        database.execSQL("ALTER TABLE Users ADD COLUMN user_ambassador_topic TEXT");
        database.execSQL("ALTER TABLE Users ADD COLUMN user_ambassador_welcome_cents INTEGER");
        database.execSQL("ALTER TABLE Users ADD COLUMN user_godparent_token TEXT");

        return SchemaChanges.NONE;
    }
}
