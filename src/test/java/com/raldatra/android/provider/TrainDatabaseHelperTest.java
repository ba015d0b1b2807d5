/*
 * Runs TrainDatabaseHelper.onUpgrade on an in-memory database that holds only a one-column Users
 * table. Afterwards the version reads 90, and selecting columns absent at the start succeeds on an
 * empty Users table, which shows that the current schema was built.
 */
package com.raldatra.android.provider;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrainDatabaseHelperTest {

    @Test
    public void aFailedUpgradeRebuildsTheCurrentSchema() {
        TrainDatabaseHelper helper = new TrainDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE Users (user_id TEXT)");

        // The steps after 86 alter tables this database lacks: the helper starts again from the schema.
        helper.onUpgrade(db, 85, 90);

        assertEquals(90, db.getVersion());
        Cursor cursor = db.rawQuery("SELECT user_sgp_migration_status, user_third_party_id FROM Users", null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        db.close();
    }
}
