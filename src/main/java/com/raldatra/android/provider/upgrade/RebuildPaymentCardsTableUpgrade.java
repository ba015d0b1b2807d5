/*
 * Drops PaymentCardsLocal and PaymentCardsView if they exist, then rebuilds PaymentCards through
 * the private helper, and returns a change set with withTables() and withIndexes() set. The helper
 * renames the old table to tmp_PaymentCards, creates the new definition under the original name,
 * copies the listed columns across, and drops the temporary table. It needs PaymentCards to exist
 * and tmp_PaymentCards not to.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public class RebuildPaymentCardsTableUpgrade extends DatabaseSchema {

    public RebuildPaymentCardsTableUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    /**
     * The four steps must stay in this order. The new table can only take the name PaymentCards
     * once the old one has moved aside, and the temporary table can only be dropped after its rows
     * are copied.
     */
    private void rebuildPaymentCardsTable(final SQLiteDatabase db) {
        // Throws if a table named tmp_PaymentCards already exists.
        db.execSQL("ALTER TABLE PaymentCards RENAME TO tmp_PaymentCards");

        // The new table has no _id column. Uniqueness comes from payment_card_id, and
        // sync_deleted_locally defaults to 0.
        db.execSQL("CREATE TABLE PaymentCards ("
                + "payment_card_id TEXT NOT NULL, "
                + "sync_deleted_locally INTEGER DEFAULT 0, "
                + "payment_card_expiration_month INTEGER, "
                + "payment_card_expiration_year INTEGER, "
                + "payment_card_holder TEXT, "
                + "payment_card_label TEXT, "
                + "payment_card_last_digits TEXT, "
                + "payment_card_organization_id TEXT, "
                + "payment_card_type TEXT, "
                + "payment_card_used_count INTEGER,"
                + "payment_card_user_id TEXT REFERENCES Users (user_id), "
                + "UNIQUE (payment_card_id) ON CONFLICT REPLACE)");

        // The column lists on both sides match by name, not by position. A column in the old table
        // but not listed here is lost when the temporary table is dropped. A listed column missing
        // from the old table makes the INSERT throw. If two old rows share a payment_card_id, ON
        // CONFLICT REPLACE keeps only one of them.
        db.execSQL("INSERT INTO PaymentCards"
                + "(payment_card_id, "
                + "sync_deleted_locally, "
                + "payment_card_expiration_month, "
                + "payment_card_expiration_year, "
                + "payment_card_holder, "
                + "payment_card_label, "
                + "payment_card_last_digits, "
                + "payment_card_organization_id, "
                + "payment_card_type, "
                + "payment_card_used_count, "
                + "payment_card_user_id) "
                + "SELECT payment_card_id, "
                + "sync_deleted_locally, "
                + "payment_card_expiration_month, "
                + "payment_card_expiration_year, "
                + "payment_card_holder, "
                + "payment_card_label, "
                + "payment_card_last_digits, "
                + "payment_card_organization_id, "
                + "payment_card_type, "
                + "payment_card_used_count, "
                + "payment_card_user_id "
                + "FROM tmp_PaymentCards");

        db.execSQL("DROP TABLE tmp_PaymentCards");
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        // IF EXISTS lets these drops succeed on databases that never had this table or view.
        db.execSQL("DROP TABLE IF EXISTS PaymentCardsLocal");
        db.execSQL("DROP VIEW IF EXISTS PaymentCardsView");

        rebuildPaymentCardsTable(db);

        return SchemaChanges.builder()
                .withTables()
                .withIndexes()
                .build();
    }

}
