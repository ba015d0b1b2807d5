/*
 * Creates the Supervisors table, with each row tied to a user through supervisor_user_id, and
 * gives Users a preferred-supervisor link column. It returns a SchemaChanges built with
 * withTables().
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class SupervisorsTableUpgrade extends DatabaseSchema {
	public SupervisorsTableUpgrade(SQLiteDatabase database) {
		super(database);
	}


	@Override
	public SchemaChanges getChanges() {
		final SQLiteDatabase database = getDatabase();

		database.execSQL("CREATE TABLE Supervisors ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "supervisor_id TEXT NOT NULL, "

				+ "supervisor_first_name TEXT, "
				+ "supervisor_last_name TEXT, "

				+ "supervisor_user_id TEXT REFERENCES Users (user_id), "

				+ "UNIQUE (supervisor_id) ON CONFLICT REPLACE"
				+ ")");

		// Existing users get NULL here, meaning no preferred supervisor is recorded until the
		// column is written.
		database.execSQL("ALTER TABLE Users ADD COLUMN "
				+ "user_preferred_supervisor_id TEXT REFERENCES Supervisors (supervisor_id)");

		return SchemaChanges.builder().withTables().build();
	}
}
