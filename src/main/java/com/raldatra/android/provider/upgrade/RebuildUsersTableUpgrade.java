/*
 * Rebuilds Users by renaming it to tmp_Users, creating a new Users, copying the listed columns,
 * and dropping tmp_Users. It returns SchemaChanges.NONE. The copy reads user_results_filter from
 * the old table into user_flexibility_filter in the new one, which renames that column and keeps
 * its data.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class RebuildUsersTableUpgrade extends DatabaseSchema {

    public RebuildUsersTableUpgrade(final SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        final SQLiteDatabase db = getDatabase();

        // Throws if tmp_Users already exists. The rename frees the name Users for the CREATE.
        db.execSQL("ALTER TABLE Users RENAME TO tmp_Users");
        // Only id is NOT NULL, and it carries UNIQUE ... ON CONFLICT REPLACE. The new table has
        // none of the old sync columns, so they are not recreated here.
        db.execSQL("CREATE TABLE Users ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "id TEXT NOT NULL, "
                + "user_oldest_departure_date INTEGER, "
                + "user_prefers_classic_tickets_for_nonflexi_fares INTEGER, "
                + "user_profile_picture_url TEXT, "
                + "user_flexibility_filter TEXT, "
                + "user_email TEXT, "
                + "user_first_name TEXT, "
                + "user_last_name TEXT, "
                + "user_wants_ics INTEGER, "
                + "user_wants_newsletter INTEGER, "
                + "user_wants_proof_of_travel INTEGER, "
                + "UNIQUE (id) ON CONFLICT REPLACE)");
        // Columns pair up by position within the two lists. The fifth target,
        // user_flexibility_filter, takes the fifth source, user_results_filter. The old table must
        // have user_results_filter, or the INSERT throws. _id is not copied, so rows get new _id
        // values.
        db.execSQL("INSERT INTO Users"
                + "(id, "
                + "user_oldest_departure_date, "
                + "user_prefers_classic_tickets_for_nonflexi_fares, "
                + "user_profile_picture_url, "
                + "user_flexibility_filter, "
                + "user_email, "
                + "user_first_name, "
                + "user_last_name, "
                + "user_wants_ics, "
                + "user_wants_newsletter, "
                + "user_wants_proof_of_travel) "
                + "SELECT "
                + "id, "
                + "user_oldest_departure_date, "
                + "user_prefers_classic_tickets_for_nonflexi_fares, "
                + "user_profile_picture_url, "
                + "user_results_filter, "
                + "user_email, "
                + "user_first_name, "
                + "user_last_name, "
                + "user_wants_ics, "
                + "user_wants_newsletter, "
                + "user_wants_proof_of_travel "
                + "FROM tmp_Users");
        // Any old column not selected above is discarded here with its data.
        db.execSQL("DROP TABLE tmp_Users");

        return SchemaChanges.NONE;
    }

}
