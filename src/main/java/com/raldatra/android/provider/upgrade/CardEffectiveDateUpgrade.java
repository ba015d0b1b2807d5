/*
 * Adds a nullable INTEGER card_effective_date column to Cards, which is NULL in existing rows, and
 * returns a SchemaChanges built with withIndexes().
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class CardEffectiveDateUpgrade extends DatabaseSchema {
	public CardEffectiveDateUpgrade(SQLiteDatabase database) {
		super(database);
	}


	@Override
	public SchemaChanges getChanges() {
		getDatabase().execSQL("ALTER TABLE Cards ADD COLUMN card_effective_date INTEGER");

		return SchemaChanges.builder().withIndexes().build();
	}
}
