/*
 * Adds a nullable TEXT station_info column and a REAL station_score column to Stations, both NULL
 * for existing rows, and returns a SchemaChanges built with withIndexes().
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class StationsInfoScoreUpgrade extends DatabaseSchema {
	public StationsInfoScoreUpgrade(SQLiteDatabase database) {
		super(database);
	}


	@Override
	public SchemaChanges getChanges() {
		getDatabase().execSQL("ALTER TABLE Stations ADD COLUMN station_info TEXT");
		getDatabase().execSQL("ALTER TABLE Stations ADD COLUMN station_score REAL");

		return SchemaChanges.builder().withIndexes().build();
	}
}
