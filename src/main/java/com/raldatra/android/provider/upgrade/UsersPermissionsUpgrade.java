/*
 * Adds a TEXT user_permissions column to Users and three INTEGER flag columns to Passengers, all
 * NULL in existing rows, and returns a SchemaChanges built with withIndexes().
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class UsersPermissionsUpgrade extends DatabaseSchema {
	public UsersPermissionsUpgrade(SQLiteDatabase database) {
		super(database);
	}


	@Override
	public SchemaChanges getChanges() {
		getDatabase().execSQL("ALTER TABLE Users ADD COLUMN user_permissions TEXT");

		getDatabase().execSQL("ALTER TABLE Passengers ADD COLUMN passenger_is_ego INTEGER");
		getDatabase().execSQL("ALTER TABLE Passengers ADD COLUMN passenger_is_peer INTEGER");
		getDatabase().execSQL("ALTER TABLE Passengers ADD COLUMN passenger_is_read_only INTEGER");

		return SchemaChanges.builder().withIndexes().build();
	}
}
