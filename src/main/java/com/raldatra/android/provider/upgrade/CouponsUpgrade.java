/*
 * Creates the Coupons table in one statement and returns SchemaChanges.NONE.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class CouponsUpgrade extends DatabaseSchema {

    public CouponsUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // The id column is unique with ON CONFLICT REPLACE, so storing a coupon whose id exists
        // replaces that row. coupon_user_id must be non-null and references Users(user_id).
        getDatabase().execSQL("CREATE TABLE Coupons (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT NOT NULL, coupon_cents INTEGER, coupon_created_at INTEGER, coupon_currency INTEGER, coupon_expires_at INTEGER, coupon_is_selected INTEGER, coupon_kind TEXT, coupon_reference TEXT, coupon_user_id TEXT NOT NULL REFERENCES Users (user_id), UNIQUE (id) ON CONFLICT REPLACE)");
        return SchemaChanges.NONE;
    }

}
