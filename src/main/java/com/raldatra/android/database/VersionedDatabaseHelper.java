/*
 * Base for SQLiteOpenHelper subclasses that describe their schema as DatabaseSchema objects and
 * apply the reported SchemaChanges themselves. onCreate applies the full schema's changes.
 * onUpgrade asks getMigration for each single-version step, merges their changes and calls
 * applyChanges once with the merged result. If any step or the apply throws SQLiteException or
 * IllegalArgumentException, the tables are dropped and the full schema is recreated, and the new
 * version is recorded either way.
 */
package com.raldatra.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldatra.android.database.DatabaseSchema.SchemaChanges;
import com.raldatra.android.util.Logger;

public abstract class VersionedDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = Logger.truncateTag("SQLiteOpenHelper");

    private final Context context;

    public VersionedDatabaseHelper(final Context context,
                                   final String name,
                                   final SQLiteDatabase.CursorFactory factory,
                                   final int version) {
        super(context, name, factory, version);

        this.context = context;
    }

    private void createSchema(final SQLiteDatabase db) {
        // Applies the full schema's changes in one call. onCreate and resetDatabase both use it.
        applyChanges(db, getSchema(db).getChanges());
    }

    public Context getContext() {
        return context;
    }

    protected void resetDatabase(final SQLiteDatabase db) {
        // dropTables runs before createSchema, so the full schema is applied after the subclass's
        // drop step.
        dropTables(db);
        createSchema(db);
    }

    protected abstract DatabaseSchema getSchema(final SQLiteDatabase db);

    protected abstract DatabaseSchema getMigration(final SQLiteDatabase db, int oldVersion, int newVersion);

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        createSchema(db);
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Logger.logDebug(TAG, "onUpgrade() from " + oldVersion + " to " + newVersion);
        int currentVersion = oldVersion;
        try {
            SchemaChanges changes = SchemaChanges.NONE;
            // From version 3 to 5 this asks for the steps (3, 4) and (4, 5). If the first step
            // reports tables and the second reports indexes, the merged changes carry both flags.
            while (currentVersion < newVersion) {
                final int nextVersion = currentVersion + 1;
                changes = changes.merge(getMigration(db, currentVersion, nextVersion).getChanges());
                currentVersion = nextVersion;
            }

            // Apply changes for all migrations
            applyChanges(db, changes);
        } catch (SQLiteException | IllegalArgumentException e) {
            // then just blow away the database
            Logger.logErrorWithThrowable(TAG, "Unable to upgrade database, recreate it from scratch", e);
            // Moving back to oldVersion makes the check below differ from newVersion, so a failure
            // anywhere, including in applyChanges, leads to the reset.
            currentVersion = oldVersion;
        }

        Logger.logDebug(TAG, "After upgrade logic, at version " + currentVersion);
        // Reached when a step or applying the changes threw; the existing data is discarded.
        if (currentVersion != newVersion) {
            Logger.logDebug(TAG, "Destroying old data during upgrade");
            resetDatabase(db);
        }

        // Set after both paths, so a reset database is also stamped with the new version.
        db.setVersion(newVersion);
    }

    protected abstract void dropTables(SQLiteDatabase db);

    protected abstract void applyChanges(SQLiteDatabase db, SchemaChanges changes);
}
