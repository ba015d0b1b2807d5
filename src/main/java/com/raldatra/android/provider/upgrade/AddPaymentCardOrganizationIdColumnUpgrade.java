/*
 * Adds a nullable payment_card_organization_id TEXT column to PaymentCards and returns a change
 * set from the builder.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class AddPaymentCardOrganizationIdColumnUpgrade extends DatabaseSchema {

    public AddPaymentCardOrganizationIdColumnUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        getDatabase().execSQL("ALTER TABLE PaymentCards ADD COLUMN payment_card_organization_id TEXT");

        // Unlike most column additions in this package, the builder gets withTables() here instead
        // of withIndexes().
        return SchemaChanges.builder()
                .withTables()
                .build();
    }

}
