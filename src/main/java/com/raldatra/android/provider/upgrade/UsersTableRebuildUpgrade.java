/*
 * Rebuilds Users by renaming it to tmp_Users, creating a new Users table with a fixed column list,
 * copying those columns across and dropping tmp_Users, then returns a SchemaChanges built with
 * withTables(). The order matters: the rename frees the name Users, and the drop comes only after
 * the copy.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class UsersTableRebuildUpgrade extends DatabaseSchema {
	public UsersTableRebuildUpgrade(SQLiteDatabase database) {
		super(database);
	}


	@Override
	public SchemaChanges getChanges() {
		final SQLiteDatabase database = getDatabase();

		// The rename keeps the old rows readable as tmp_Users while the name Users is reused. It
		// fails if a table named tmp_Users already exists.
		database.execSQL("ALTER TABLE Users RENAME TO tmp_Users");

		// Only the listed columns exist in the new table. Columns added to Users by other
		// upgrades, such as user_ambassador_token or user_permissions, are not recreated.
		database.execSQL("CREATE TABLE Users ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "user_id TEXT NOT NULL, "
				+ "sync_deleted_locally INTEGER DEFAULT 0, "
				+ "sync_updated_mask INTEGER DEFAULT 0, "
				+ "sync_server_id TEXT, "
				+ "sync_error_message TEXT, "
				+ "user_address_id TEXT REFERENCES Addresses (address_id), "
				+ "user_authentication_schemes TEXT, "
				+ "user_classic_tickets_choice_allowed INTEGER, "
				+ "user_email TEXT, "
				+ "user_first_name TEXT, "
				+ "user_flexibility_filter TEXT, "
				+ "user_godparent_token TEXT, "
				+ "user_last_name TEXT, "
				+ "user_oldest_departure_date INTEGER, "
				+ "user_organization_id TEXT ,"
				+ "user_prefers_classic_tickets INTEGER, "
				+ "user_prefers_classic_tickets_for_nonflexi_fares INTEGER, "
				+ "user_profile_picture_url TEXT, "
				+ "user_wants_ics INTEGER, "
				+ "user_wants_newsletter INTEGER, "
				+ "user_wants_proof_of_travel INTEGER, "
				+ "UNIQUE (user_id) ON CONFLICT REPLACE"
				+ ")");

		// _id is not copied, so AUTOINCREMENT assigns fresh values. Every listed column must exist
		// in tmp_Users or the statement fails; for example, user_address_id and
		// user_godparent_token must already have been added. When two source rows share a user_id,
		// only the later-inserted one survives.
		database.execSQL("INSERT INTO Users("
				+ "user_id, "
				+ "sync_deleted_locally, "
				+ "sync_updated_mask, "
				+ "sync_server_id, "
				+ "sync_error_message, "
				+ "user_address_id, "
				+ "user_authentication_schemes, "
				+ "user_classic_tickets_choice_allowed, "
				+ "user_email, "
				+ "user_first_name, "
				+ "user_flexibility_filter, "
				+ "user_godparent_token, "
				+ "user_last_name, "
				+ "user_oldest_departure_date, "
				+ "user_organization_id ,"
				+ "user_prefers_classic_tickets, "
				+ "user_prefers_classic_tickets_for_nonflexi_fares, "
				+ "user_profile_picture_url, "
				+ "user_wants_ics, "
				+ "user_wants_newsletter, "
				+ "user_wants_proof_of_travel"
				+ ") SELECT "
				+ "user_id, "
				+ "sync_deleted_locally, "
				+ "sync_updated_mask, "
				+ "sync_server_id, "
				+ "sync_error_message, "
				+ "user_address_id, "
				+ "user_authentication_schemes, "
				+ "user_classic_tickets_choice_allowed, "
				+ "user_email, "
				+ "user_first_name, "
				+ "user_flexibility_filter, "
				+ "user_godparent_token, "
				+ "user_last_name, "
				+ "user_oldest_departure_date, "
				+ "user_organization_id ,"
				+ "user_prefers_classic_tickets, "
				+ "user_prefers_classic_tickets_for_nonflexi_fares, "
				+ "user_profile_picture_url, "
				+ "user_wants_ics, "
				+ "user_wants_newsletter, "
				+ "user_wants_proof_of_travel "
				+ "FROM tmp_Users");

		// Data in tmp_Users columns outside the copied list is lost with this drop.
		database.execSQL("DROP TABLE tmp_Users");

		return SchemaChanges.builder().withTables().build();
	}
}
