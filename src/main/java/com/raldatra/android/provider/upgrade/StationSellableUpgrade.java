/*
 * Adds a nullable INTEGER station_is_sellable column to Stations, which is NULL for existing
 * stations, and returns a SchemaChanges built with withIndexes().
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class StationSellableUpgrade extends DatabaseSchema {
	public StationSellableUpgrade(SQLiteDatabase database) {
		super(database);
	}


	@Override
	public SchemaChanges getChanges() {
		getDatabase().execSQL("ALTER TABLE Stations ADD COLUMN station_is_sellable INTEGER");

		return SchemaChanges.builder().withIndexes().build();
	}
}
