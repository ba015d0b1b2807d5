/*
 * Adds REAL station_latitude and station_longitude columns to Stations, both NULL for existing
 * stations until written, and returns a SchemaChanges built with withIndexes().
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class StationsLatLongUpgrade extends DatabaseSchema {
	public StationsLatLongUpgrade(SQLiteDatabase database) {
		super(database);
	}


	@Override
	public SchemaChanges getChanges() {
		final SQLiteDatabase database = getDatabase();

		database.execSQL("ALTER TABLE Stations ADD COLUMN station_latitude REAL");
		database.execSQL("ALTER TABLE Stations ADD COLUMN station_longitude REAL");

		return SchemaChanges.builder().withIndexes().build();
	}
}
