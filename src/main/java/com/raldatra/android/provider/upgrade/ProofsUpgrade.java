/*
 * Schema step that creates a new Proofs table, keyed by proof_id and optionally pointing at Pnrs
 * through proof_pnr_id, and reports SchemaChanges.NONE.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;

public final class ProofsUpgrade extends DatabaseSchema {

    public ProofsUpgrade(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public SchemaChanges getChanges() {
        SQLiteDatabase db = getDatabase();

        // UNIQUE (proof_id) ON CONFLICT REPLACE makes an insert with an existing proof_id delete
        // the old row and keep the new one.
        db.execSQL("CREATE TABLE Proofs (_id INTEGER PRIMARY KEY AUTOINCREMENT, proof_id TEXT NOT NULL, proof_created_at INTEGER, proof_is_exchange INTEGER, proof_pnr_id TEXT REFERENCES Pnrs (pnr_id), proof_type TEXT, proof_url TEXT, UNIQUE (proof_id) ON CONFLICT REPLACE)");

        return SchemaChanges.NONE;
    }
}
