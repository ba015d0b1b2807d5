/*
 * Creates the AfterSalesCharges table, keyed by an AUTOINCREMENT _id, with a unique text charge id
 * and a required user reference, then returns a change set with withTables() set.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public class CreateAfterSalesChargesTableUpgrade extends DatabaseSchema {

    public CreateAfterSalesChargesTableUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // The CREATE fails if AfterSalesCharges already exists, since there is no IF NOT EXISTS.
        // Because of UNIQUE (after_sales_charge_id) ON CONFLICT REPLACE, inserting an id that is
        // already stored deletes the old row and inserts the new one. The new row gets a fresh
        // _id. after_sales_charge_user_id is NOT NULL, so every charge must name a user.
        getDatabase().execSQL("CREATE TABLE AfterSalesCharges ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "after_sales_charge_id TEXT NOT NULL, "
                + "after_sales_charge_cents INTEGER, "
                + "after_sales_charge_currency TEXT, "
                + "after_sales_charge_is_paid INTEGER, "
                + "after_sales_charge_is_selected INTEGER, "
                + "after_sales_charge_label TEXT, "
                + "after_sales_charge_published_at INTEGER, "
                + "after_sales_charge_user_id TEXT NOT NULL REFERENCES Users (user_id), "
                + "UNIQUE (after_sales_charge_id) ON CONFLICT REPLACE)");

        // Only withTables() is set on the returned change set.
        return SchemaChanges.builder()
                .withTables()
                .build();
    }

}
