/*
 * Creates the Cuis table, keyed by a unique text id that replaces an older row on conflict, and
 * links Segments to it through a new segment_cui_id column. It returns a SchemaChanges built with
 * withIndexes().
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class CuisTableUpgrade extends DatabaseSchema {
	public CuisTableUpgrade(SQLiteDatabase database) {
		super(database);
	}


	@Override
	public SchemaChanges getChanges() {
		final SQLiteDatabase database = getDatabase();

		database.execSQL("CREATE TABLE Cuis ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id TEXT NOT NULL, "

				+ "cui_code TEXT, "
				+ "cui_discount INTEGER, "
				+ "cui_label TEXT, "

				+ "UNIQUE (id) ON CONFLICT REPLACE"
				+ ")");

		// Existing segments get NULL in segment_cui_id until something writes it.
		database.execSQL("ALTER TABLE Segments "
				+ "ADD COLUMN segment_cui_id TEXT REFERENCES Cuis (cui_id)");

		return SchemaChanges.builder().withIndexes().build();
	}
}
