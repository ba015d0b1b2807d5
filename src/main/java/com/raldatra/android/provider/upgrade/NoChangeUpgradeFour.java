/*
 * Executes no SQL. getChanges returns a SchemaChanges built with withTables() rather than
 * withIndexes(), so any work rests with the caller.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class NoChangeUpgradeFour extends DatabaseSchema {
	public NoChangeUpgradeFour(SQLiteDatabase database) {
		super(database);
	}


	@Override
	public SchemaChanges getChanges() {
		return SchemaChanges.builder().withTables().build();
	}
}
