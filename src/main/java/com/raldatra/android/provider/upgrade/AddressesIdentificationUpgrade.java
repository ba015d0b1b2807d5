/*
 * Creates the Addresses and IdentificationDocuments tables, adds link columns for identification
 * documents and addresses to Cards, Pnrs, Segments and Users, and returns a SchemaChanges built
 * with withIndexes().
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

public final class AddressesIdentificationUpgrade extends DatabaseSchema {
	   public AddressesIdentificationUpgrade(SQLiteDatabase database) {
		  super(database);
	   }


	   @Override
	   public SchemaChanges getChanges() {
		  final SQLiteDatabase database = getDatabase();

		  // The AUTOINCREMENT _id is the row key and the text id is the business key. Because of
		  // UNIQUE (id) ON CONFLICT REPLACE, inserting an id that already exists deletes the old
		  // row and stores the new one.
		  database.execSQL("CREATE TABLE Addresses ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id TEXT NOT NULL, "

				+ "address_country TEXT, "
				+ "address_locality TEXT, "
				+ "address_postcode TEXT, "
				+ "address_region TEXT, "
				+ "address_street TEXT, "

				+ "UNIQUE (id) ON CONFLICT REPLACE"
				+ ")");

		  // sync_to_delete holds 0 for rows inserted without it, and the four trailing columns
		  // store text ids of rows in other tables.
		  database.execSQL("CREATE TABLE IdentificationDocuments ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "id TEXT NOT NULL, "

				+ "sync_to_delete INTEGER DEFAULT 0, "

				+ "identification_document_country TEXT, "
				+ "identification_document_expiration_date INTEGER, "
				+ "identification_document_number INTEGER, "
				+ "identification_document_type TEXT, "

				+ "identification_document_address_id TEXT REFERENCES Addresses (address_id), "
				+ "identification_document_card_id TEXT REFERENCES Cards (card_id), "
				+ "identification_document_passenger_id TEXT REFERENCES Passengers (passenger_id), "
				+ "identification_document_user_id TEXT REFERENCES Users (user_id), "

				+ "UNIQUE (id) ON CONFLICT REPLACE"
				+ ")");

		  // Each added column is NULL in existing rows, and adding a column that already exists
		  // makes execSQL throw, so this upgrade must run only once per database.
		  database.execSQL("ALTER TABLE Cards "
				+ "ADD COLUMN card_identification_document_id TEXT");

		  database.execSQL("ALTER TABLE Pnrs "
				+ "ADD COLUMN pnr_identification_document TEXT");

		  database.execSQL("ALTER TABLE Segments "
				+ "ADD COLUMN segment_identification_document TEXT");

		  database.execSQL("ALTER TABLE Users "
				+ "ADD COLUMN user_address_id TEXT");

		  return SchemaChanges.builder().withIndexes().build();
	   }
}
