/*
 * Schema step that adds a nullable INTEGER column, payment_card_needs_cvv, to the existing
 * PaymentCards table, so existing rows hold NULL there, then returns a SchemaChanges built with
 * withIndexes().
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class PaymentCardsCvvUpgrade extends DatabaseSchema {

    public PaymentCardsCvvUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        SQLiteDatabase db = getDatabase();

        // Creating the `payment_card_needs_cvv` column
        db.execSQL("ALTER TABLE PaymentCards ADD COLUMN payment_card_needs_cvv INTEGER");

        return SchemaChanges.builder().withIndexes().build();
    }
}
