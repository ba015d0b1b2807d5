/*
 * Creates the PaymentCards table, which holds sync bookkeeping columns, card details and a
 * payment_card_user_id link to Users, and returns a SchemaChanges built with withTables().
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class PaymentCardsTableUpgrade extends DatabaseSchema {
	public PaymentCardsTableUpgrade(SQLiteDatabase database) {
		super(database);
	}


	@Override
	public SchemaChanges getChanges() {
		final SQLiteDatabase database = getDatabase();

		// Conflicts are resolved on both _id and payment_card_id. Inserting a row whose _id or
		// payment_card_id already exists deletes the old row and keeps the new one.
		// sync_deleted_locally and sync_updated_mask start at 0 when an insert omits them.
		database.execSQL("CREATE TABLE PaymentCards ("
				+ "_id INTEGER PRIMARY KEY ON CONFLICT REPLACE AUTOINCREMENT, "
				+ "sync_deleted_locally INTEGER DEFAULT 0, "
				+ "sync_updated_mask INTEGER DEFAULT 0, "
				+ "sync_server_id TEXT, "
				+ "sync_error_message TEXT, "

				+ "payment_card_id TEXT NOT NULL, "
				+ "payment_card_expiration_month INTEGER, "
				+ "payment_card_expiration_year INTEGER, "
				+ "payment_card_holder TEXT, "
				+ "payment_card_label TEXT, "
				+ "payment_card_last_digits TEXT, "
				+ "payment_card_type TEXT, "
				+ "payment_card_used_count INTEGER,"

				+ "payment_card_user_id TEXT REFERENCES Users (user_id), "

				+ "UNIQUE (payment_card_id) ON CONFLICT REPLACE"
				+ ")");

		return SchemaChanges.builder().withTables().build();
	}
}
