/*
 * Adds one nullable TEXT column to the existing Inquiries table, and its result marks only
 * indexes.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

/**
 * Add the inquiry_refusal_reason column to the Inquiries table.
 */
public final class InquiryRefusalReasonUpgrade extends DatabaseSchema {

    public InquiryRefusalReasonUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        // ADD COLUMN gives existing rows NULL in the new column. It throws if Inquiries is missing
        // or already has this column.
        getDatabase().execSQL(
                "ALTER TABLE Inquiries ADD COLUMN inquiry_refusal_reason TEXT");
        return SchemaChanges.builder().withIndexes().build();
    }

}
