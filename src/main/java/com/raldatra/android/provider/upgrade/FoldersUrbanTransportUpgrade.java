/*
 * Adds nullable INTEGER arrival and departure urban-transport columns to Folders, which are NULL
 * in every existing folder row, and returns a SchemaChanges built with withIndexes().
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class FoldersUrbanTransportUpgrade extends DatabaseSchema {
	public FoldersUrbanTransportUpgrade(SQLiteDatabase database) {
		super(database);
	}


	@Override
	public SchemaChanges getChanges() {
		getDatabase().execSQL("ALTER TABLE Folders ADD COLUMN folder_arrival_urban_transport INTEGER");
		getDatabase().execSQL("ALTER TABLE Folders ADD COLUMN folder_departure_urban_transport INTEGER");

		return SchemaChanges.builder().withIndexes().build();
	}
}
