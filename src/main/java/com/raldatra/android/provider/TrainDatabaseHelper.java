/*
 * Serves as the main app database helper at schema version 90 and fills in the hooks of
 * VersionedDatabaseHelper. It supplies the list of tables to drop and the initial schema. It also
 * supplies a migration object chosen by target version, and index and view rebuilding after schema
 * changes. Its reset hook marks the first sync of every authenticated account as failed and asks
 * for a new sync.
 */
package com.raldatra.android.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.raldatra.android.CaptainApplication;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.VersionedDatabaseHelper;
import com.raldatra.android.provider.upgrade.IndexUpgrade;
import com.raldatra.android.provider.upgrade.InitialSchemaUpgrade;
import com.raldatra.android.provider.upgrade.UpgradeFactory;
import com.raldatra.android.provider.upgrade.ViewsCreator;
import com.raldatra.android.sync.FirstSyncState;
import com.raldatra.android.sync.SyncRequests;

public final class TrainDatabaseHelper extends VersionedDatabaseHelper {

    public TrainDatabaseHelper(final Context context) {
        // The version passed here becomes the newVersion that getMigration uses to pick an
        // upgrade.
        super(context, "capitaine_train.db", null, 90);
    }

    @Override
    protected void dropTables(final SQLiteDatabase db) {
        // IF EXISTS keeps this from failing when a table was never created in the schema on disk.
        db.execSQL("DROP TABLE IF EXISTS Addresses");
        db.execSQL("DROP TABLE IF EXISTS AfterSalesCharges");
        db.execSQL("DROP TABLE IF EXISTS Cards");
        db.execSQL("DROP TABLE IF EXISTS Conditions");
        db.execSQL("DROP TABLE IF EXISTS Coupons");
        db.execSQL("DROP TABLE IF EXISTS Cuis");
        db.execSQL("DROP TABLE IF EXISTS Exchanges");
        db.execSQL("DROP TABLE IF EXISTS Folders");
        db.execSQL("DROP TABLE IF EXISTS IdentificationDocuments");
        db.execSQL("DROP TABLE IF EXISTS Inquiries");
        db.execSQL("DROP TABLE IF EXISTS Orders");
        db.execSQL("DROP TABLE IF EXISTS Participants");
        db.execSQL("DROP TABLE IF EXISTS Passengers");
        db.execSQL("DROP TABLE IF EXISTS PaymentCards");
        db.execSQL("DROP TABLE IF EXISTS Pnrs");
        db.execSQL("DROP TABLE IF EXISTS Proofs");
        db.execSQL("DROP TABLE IF EXISTS Segments");
        db.execSQL("DROP TABLE IF EXISTS SegmentsRealTime");
        db.execSQL("DROP TABLE IF EXISTS Stations");
        db.execSQL("DROP TABLE IF EXISTS SuggestedStations");
        db.execSQL("DROP TABLE IF EXISTS SuggestedTravels");
        db.execSQL("DROP TABLE IF EXISTS Supervisors");
        db.execSQL("DROP TABLE IF EXISTS TravelDocuments");
        db.execSQL("DROP TABLE IF EXISTS TravelDocuments_Segments");
        db.execSQL("DROP TABLE IF EXISTS Travellers");
        db.execSQL("DROP TABLE IF EXISTS Trips");
        db.execSQL("DROP TABLE IF EXISTS Users");
        db.execSQL("DROP TABLE IF EXISTS Organizations");
    }

    @Override
    protected DatabaseSchema getSchema(final SQLiteDatabase db) {
        return new InitialSchemaUpgrade(db);
    }

    @Override
    protected DatabaseSchema getMigration(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // The upgrade is picked from the target version alone, and oldVersion is not consulted
        // here.
        return UpgradeFactory.createUpgrade(db, newVersion);
    }

    @Override
    protected void applyChanges(final SQLiteDatabase db, final DatabaseSchema.SchemaChanges changes) {
        // Indexes are recreated only when tables changed. Views are rebuilt afterward whenever
        // either tables or indexes changed, for example when only indexes changed.
        if (changes.tables) {
            new IndexUpgrade(db).createIndexes();
        }
        // Views are rebuilt when tables or indexes change.
        if (changes.tables || changes.indexes) {
            new ViewsCreator(db).createViews();
        }
    }

    @Override
    protected void resetDatabase(final SQLiteDatabase db) {
        // The base reset runs first, so any sync requested below starts from the rebuilt database.
        super.resetDatabase(db);

        // Query the existing accounts, we might need to resync them
        final Context appContext = getContext().getApplicationContext();
        for (final Account2 account : ((CaptainApplication) appContext).getAccounts()) {
            // Accounts that are not authenticated are left untouched and no sync is requested for
            // them.
            if (account.isAuthenticated()) {
                // Mark the first sync as failed and request a new sync.
                account.setFirstSyncState(FirstSyncState.FAILED);
                SyncRequests.requestSync(account.getAccount());
            }
        }
    }
}
