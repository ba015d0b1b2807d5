/*
 * Rebuilds fourteen tables, from Addresses to Users, one after another in a fixed sequence. Each
 * table is renamed to a tmp_ name, created again with its new definition, filled by an INSERT ...
 * SELECT and then has its tmp_ copy dropped. The copy maps each old id column into an
 * entity-prefixed id column such as address_id. Where the new table has sync_deleted_locally, the
 * copy fills it from sync_to_delete. After all fourteen, it returns a SchemaChanges built with
 * withTables and withIndexes to the DatabaseSchema caller.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.DatabaseSchema;
import com.raldatra.android.database.DatabaseSchema.SchemaChanges;

/**
 * Takes its database from the DatabaseSchema base class and does all of its work inside
 * getChanges.
 */
public class SchemaRebuildUpgrade extends DatabaseSchema {

    public SchemaRebuildUpgrade(SQLiteDatabase db) {
        super(db);
    }

    /**
     * Runs every statement in the order written. Any SQL failure throws out of the method, so no
     * SchemaChanges is returned and the later tables stay as they were.
     */
    @Override
    public SchemaChanges getChanges() {
        SQLiteDatabase db = getDatabase();
        // The rename keeps the old rows readable under tmp_Addresses while a new Addresses table
        // with the same name is created.
        db.execSQL("ALTER TABLE Addresses RENAME TO tmp_Addresses");
        // The UNIQUE (address_id) ON CONFLICT REPLACE clause applies to the copy below. If two old
        // rows share an id value, inserting the second deletes the first, so only one row per
        // address_id survives.
        db.execSQL("CREATE TABLE Addresses ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "address_id TEXT NOT NULL, "
                + "address_country TEXT, "
                + "address_locality TEXT, "
                + "address_postcode TEXT, "
                + "address_region TEXT, "
                + "address_street TEXT, "
                + "UNIQUE (address_id) ON CONFLICT REPLACE)");
        // The old column id feeds address_id. _id is not listed, so every row gets a new
        // AUTOINCREMENT value, counted from the start of the new table.
        db.execSQL("INSERT INTO Addresses(address_id, address_country, address_locality, address_postcode, address_region, address_street) "
                + "SELECT id, address_country, address_locality, address_postcode, address_region, address_street "
                + "FROM tmp_Addresses");
        // Dropping happens only after the copy, so the old data is removed only once the INSERT
        // has finished.
        db.execSQL("DROP TABLE tmp_Addresses");

        db.execSQL("ALTER TABLE Cards RENAME TO tmp_Cards");
        // Cards is the first rebuilt table with sync bookkeeping columns. Its sync_deleted_locally
        // and sync_updated_mask default to 0 only when an insert leaves them out.
        db.execSQL("CREATE TABLE Cards ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "card_id TEXT NOT NULL, "
                + "sync_deleted_locally INTEGER DEFAULT 0, "
                + "sync_updated_mask INTEGER DEFAULT 0, "
                + "sync_server_id TEXT, "
                + "sync_error_message TEXT, "
                + "card_created_at INTEGER, "
                + "card_destination_station_id TEXT REFERENCES Stations (station_id), "
                + "card_expiration_date INTEGER, "
                + "card_identification_document_id TEXT REFERENCES IdentificationDocuments (identification_document_id), "
                + "card_is_selected INTEGER, "
                + "card_number TEXT, "
                + "card_origin_station_id TEXT REFERENCES Stations (station_id), "
                + "card_passenger_id TEXT NOT NULL REFERENCES Passengers (passenger_id), "
                + "card_reference TEXT, "
                + "card_via_station_id TEXT REFERENCES Stations (station_id), "
                + "UNIQUE (card_id) ON CONFLICT REPLACE)");
        // sync_to_delete fills sync_deleted_locally. Because the column is named in the INSERT, a
        // NULL in the old row is stored as NULL and does not become the DEFAULT 0.
        db.execSQL("INSERT INTO Cards(card_id, sync_deleted_locally, sync_updated_mask, sync_server_id,"
                + " sync_error_message, card_created_at, card_destination_station_id, card_expiration_date,"
                + " card_identification_document_id, card_is_selected, card_number, card_origin_station_id,"
                + " card_passenger_id, card_reference, card_via_station_id) "
                + "SELECT id, sync_to_delete, sync_updated_mask, sync_server_id, sync_error_message,"
                + " card_created_at, card_destination_station_id, card_expiration_date,"
                + " card_identification_document_id, card_is_selected, card_number, card_origin_station_id,"
                + " card_passenger_id, card_reference, card_via_station_id "
                + "FROM tmp_Cards");
        db.execSQL("DROP TABLE tmp_Cards");

        db.execSQL("ALTER TABLE Conditions RENAME TO tmp_Conditions");
        // Conditions keeps only its text columns and the digest. As in every table here, the text
        // id is the unique key and _id is a local row number.
        db.execSQL("CREATE TABLE Conditions ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "condition_id TEXT NOT NULL, "
                + "condition_digest TEXT, "
                + "condition_long_description TEXT, "
                + "condition_name TEXT, "
                + "condition_short_description TEXT, "
                + "UNIQUE (condition_id) ON CONFLICT REPLACE)");
        // The old id column becomes condition_id, and the four other columns are copied under
        // their own names.
        db.execSQL("INSERT INTO Conditions(condition_id, condition_digest, condition_long_description,"
                + " condition_name, condition_short_description) "
                + "SELECT id, condition_digest, condition_long_description, condition_name, condition_short_description "
                + "FROM tmp_Conditions");
        db.execSQL("DROP TABLE tmp_Conditions");

        db.execSQL("ALTER TABLE Coupons RENAME TO tmp_Coupons");
        // coupon_user_id is NOT NULL, so an old coupon row with a NULL user id makes the INSERT
        // below fail with a constraint error.
        db.execSQL("CREATE TABLE Coupons ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "coupon_id TEXT NOT NULL, "
                + "coupon_cents INTEGER, "
                + "coupon_created_at INTEGER, "
                + "coupon_currency INTEGER, "
                + "coupon_expires_at INTEGER, "
                + "coupon_is_selected INTEGER, "
                + "coupon_kind TEXT, "
                + "coupon_reference TEXT, "
                + "coupon_user_id TEXT NOT NULL REFERENCES Users (user_id), "
                + "UNIQUE (coupon_id) ON CONFLICT REPLACE)");
        // The nine listed columns are copied by position: id feeds coupon_id, and each other
        // column keeps its name.
        db.execSQL("INSERT INTO Coupons(coupon_id, coupon_cents, coupon_created_at, coupon_currency,"
                + " coupon_expires_at, coupon_is_selected, coupon_kind, coupon_reference, coupon_user_id) "
                + "SELECT id, coupon_cents, coupon_created_at, coupon_currency, coupon_expires_at, coupon_is_selected,"
                + " coupon_kind, coupon_reference, coupon_user_id "
                + "FROM tmp_Coupons");
        db.execSQL("DROP TABLE tmp_Coupons");

        db.execSQL("ALTER TABLE Cuis RENAME TO tmp_Cuis");
        // Cuis is rebuilt with a text id unique key and ON CONFLICT REPLACE, like the other
        // tables.
        db.execSQL("CREATE TABLE Cuis ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "cui_id TEXT NOT NULL, "
                + "cui_code TEXT, "
                + "cui_discount INTEGER, "
                + "cui_label TEXT, "
                + "UNIQUE (cui_id) ON CONFLICT REPLACE)");
        // Only four columns exist to carry over, with id mapped to cui_id.
        db.execSQL("INSERT INTO Cuis(cui_id, cui_code, cui_discount, cui_label) "
                + "SELECT id, cui_code, cui_discount, cui_label "
                + "FROM tmp_Cuis");
        db.execSQL("DROP TABLE tmp_Cuis");

        db.execSQL("ALTER TABLE Folders RENAME TO tmp_Folders");
        // Three NOT NULL references appear here: arrival station, departure station and pnr. An
        // old folder row missing any of them stops the copy.
        db.execSQL("CREATE TABLE Folders ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "folder_id TEXT NOT NULL, "
                + "folder_arrival_date INTEGER, "
                + "folder_arrival_station_id TEXT NOT NULL REFERENCES Stations (station_id), "
                + "folder_arrival_timezone INTEGER, "
                + "folder_cents INTEGER, "
                + "folder_currency TEXT, "
                + "folder_direction TEXT, "
                + "folder_departure_date INTEGER, "
                + "folder_departure_station_id TEXT NOT NULL REFERENCES Stations (station_id), "
                + "folder_departure_timezone INTEGER, "
                + "folder_pnr_id TEXT NOT NULL REFERENCES Pnrs (pnr_id), "
                + "UNIQUE (folder_id) ON CONFLICT REPLACE)");
        // The column lists are matched by position, so the eleventh selected column,
        // folder_pnr_id, lands in folder_pnr_id. Reordering one list without the other would move
        // values into the wrong columns.
        db.execSQL("INSERT INTO Folders(folder_id, folder_arrival_date, folder_arrival_station_id,"
                + " folder_arrival_timezone, folder_cents, folder_currency, folder_direction, folder_departure_date,"
                + " folder_departure_station_id, folder_departure_timezone, folder_pnr_id) "
                + "SELECT id, folder_arrival_date, folder_arrival_station_id, folder_arrival_timezone, folder_cents,"
                + " folder_currency, folder_direction, folder_departure_date, folder_departure_station_id,"
                + " folder_departure_timezone, folder_pnr_id "
                + "FROM tmp_Folders");
        db.execSQL("DROP TABLE tmp_Folders");

        db.execSQL("ALTER TABLE IdentificationDocuments RENAME TO tmp_IdentificationDocuments");
        // Unlike the other sync-tracked tables, IdentificationDocuments gets only
        // sync_deleted_locally. All four of its references may be NULL.
        db.execSQL("CREATE TABLE IdentificationDocuments ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "identification_document_id TEXT NOT NULL, "
                + "sync_deleted_locally INTEGER DEFAULT 0, "
                + "identification_document_country TEXT, "
                + "identification_document_expiration_date INTEGER, "
                + "identification_document_number TEXT, "
                + "identification_document_type TEXT, "
                + "identification_document_address_id TEXT REFERENCES Addresses (address_id), "
                + "identification_document_card_id TEXT REFERENCES Cards (card_id), "
                + "identification_document_passenger_id TEXT REFERENCES Passengers (passenger_id), "
                + "identification_document_user_id TEXT REFERENCES Users (user_id), "
                + "UNIQUE (identification_document_id) ON CONFLICT REPLACE)");
        // sync_to_delete again feeds sync_deleted_locally, and id feeds
        // identification_document_id.
        db.execSQL("INSERT INTO IdentificationDocuments(identification_document_id, sync_deleted_locally,"
                + " identification_document_country, identification_document_expiration_date,"
                + " identification_document_number, identification_document_type, identification_document_address_id,"
                + " identification_document_card_id, identification_document_passenger_id, identification_document_user_id) "
                + "SELECT id, sync_to_delete, identification_document_country, identification_document_expiration_date,"
                + " identification_document_number, identification_document_type, identification_document_address_id,"
                + " identification_document_card_id, identification_document_passenger_id, identification_document_user_id "
                + "FROM tmp_IdentificationDocuments");
        db.execSQL("DROP TABLE tmp_IdentificationDocuments");

        db.execSQL("ALTER TABLE Passengers RENAME TO tmp_Passengers");
        // Passengers carries the full set of four sync columns, as Cards and Users do.
        // passenger_user_id may be NULL.
        db.execSQL("CREATE TABLE Passengers ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "passenger_id TEXT NOT NULL, "
                + "sync_deleted_locally INTEGER DEFAULT 0, "
                + "sync_updated_mask INTEGER DEFAULT 0, "
                + "sync_server_id TEXT, "
                + "sync_error_message TEXT, "
                + "passenger_birth_date INTEGER, "
                + "passenger_email TEXT, "
                + "passenger_first_name TEXT, "
                + "passenger_gender TEXT, "
                + "passenger_is_selected INTEGER, "
                + "passenger_last_name TEXT, "
                + "passenger_phone TEXT, "
                + "passenger_user_id TEXT REFERENCES Users (user_id), "
                + "UNIQUE (passenger_id) ON CONFLICT REPLACE)");
        // The thirteen target columns line up one for one with the thirteen selected ones,
        // starting with id to passenger_id and sync_to_delete to sync_deleted_locally.
        db.execSQL("INSERT INTO Passengers(passenger_id, sync_deleted_locally, sync_updated_mask, sync_server_id,"
                + " sync_error_message, passenger_birth_date, passenger_email, passenger_first_name, passenger_gender,"
                + " passenger_is_selected, passenger_last_name, passenger_phone, passenger_user_id) "
                + "SELECT id, sync_to_delete, sync_updated_mask, sync_server_id, sync_error_message,"
                + " passenger_birth_date, passenger_email, passenger_first_name, passenger_gender,"
                + " passenger_is_selected, passenger_last_name, passenger_phone, passenger_user_id "
                + "FROM tmp_Passengers");
        db.execSQL("DROP TABLE tmp_Passengers");

        db.execSQL("ALTER TABLE Pnrs RENAME TO tmp_Pnrs");
        // Pnrs has two NOT NULL text columns besides its id, pnr_group_id and pnr_user_id. Any old
        // row with a NULL in either stops the copy.
        db.execSQL("CREATE TABLE Pnrs ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "pnr_id TEXT NOT NULL, "
                + "sync_deleted_locally INTEGER DEFAULT 0, "
                + "pnr_cents INTEGER, "
                + "pnr_code TEXT, "
                + "pnr_currency TEXT, "
                + "pnr_formatted_print_instructions TEXT, "
                + "pnr_group_id TEXT NOT NULL, "
                + "pnr_identification_document TEXT, "
                + "pnr_is_classic INTEGER, "
                + "pnr_is_emission_in_progress INTEGER, "
                + "pnr_is_paid INTEGER, "
                + "pnr_is_selected INTEGER, "
                + "pnr_messages TEXT, "
                + "pnr_needs_refresh INTEGER, "
                + "pnr_refundable_parts TEXT, "
                + "pnr_reservation_system TEXT, "
                + "pnr_sort_date INTEGER, "
                + "pnr_ticket_expiration_date INTEGER, "
                + "pnr_user_id TEXT NOT NULL REFERENCES Users (user_id), "
                + "UNIQUE (pnr_id) ON CONFLICT REPLACE)");
        // The nineteen columns are copied by position. The only renamed pairs are id to pnr_id and
        // sync_to_delete to sync_deleted_locally.
        db.execSQL("INSERT INTO Pnrs(pnr_id, sync_deleted_locally, pnr_cents, pnr_code, pnr_currency,"
                + " pnr_formatted_print_instructions, pnr_group_id, pnr_identification_document,"
                + " pnr_is_classic, pnr_is_emission_in_progress, pnr_is_paid, pnr_is_selected, pnr_messages, pnr_needs_refresh, "
                + "pnr_refundable_parts, pnr_reservation_system, pnr_sort_date, pnr_ticket_expiration_date, pnr_user_id) "
                + "SELECT id, sync_to_delete, pnr_cents, pnr_code, pnr_currency,"
                + " pnr_formatted_print_instructions, pnr_group_id, pnr_identification_document,"
                + " pnr_is_classic, pnr_is_emission_in_progress, pnr_is_paid, pnr_is_selected, pnr_messages,"
                + " pnr_needs_refresh, pnr_refundable_parts, pnr_reservation_system, pnr_sort_date, "
                + "pnr_ticket_expiration_date, pnr_user_id "
                + "FROM tmp_Pnrs");
        db.execSQL("DROP TABLE tmp_Pnrs");

        db.execSQL("ALTER TABLE Segments RENAME TO tmp_Segments");
        // Segments references Stations, Conditions, Cuis and Trips through their text ids.
        // segment_condition_id and segment_cui_id default to NULL when an insert leaves them out.
        db.execSQL("CREATE TABLE Segments ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "segment_id TEXT NOT NULL, "
                + "segment_arrival_date INTEGER, "
                + "segment_arrival_station_id TEXT NOT NULL REFERENCES Stations (station_id), "
                + "segment_arrival_timezone INTEGER, "
                + "segment_boarding_period INTEGER, "
                + "segment_car TEXT, "
                + "segment_carrier TEXT, "
                + "segment_condition_id TEXT DEFAULT NULL REFERENCES Conditions (condition_id), "
                + "segment_cui_id TEXT DEFAULT NULL REFERENCES Cuis (cui_id), "
                + "segment_departure_date INTEGER, "
                + "segment_departure_station_id TEXT NOT NULL REFERENCES Stations (station_id), "
                + "segment_departure_timezone INTEGER, "
                + "segment_digest TEXT, "
                + "segment_extras TEXT, "
                + "segment_formatted_seating TEXT, "
                + "segment_identification_document TEXT, "
                + "segment_is_refundable INTEGER, "
                + "segment_reservation TEXT, "
                + "segment_seat TEXT, "
                + "segment_seat_noise_comfort TEXT, "
                + "segment_seat_type TEXT, "
                + "segment_train_name TEXT, "
                + "segment_train_number TEXT, "
                + "segment_travel_class TEXT, "
                + "segment_trip_id TEXT NOT NULL REFERENCES Trips (trip_id), "
                + "UNIQUE (segment_id) ON CONFLICT REPLACE)");
        // The source spells one column segment_seat_noise_confort, and its values are copied into
        // segment_seat_noise_comfort. Every other column except id keeps its name.
        db.execSQL("INSERT INTO Segments(segment_id, segment_arrival_date, segment_arrival_station_id,"
                + " segment_arrival_timezone, segment_boarding_period, segment_car, segment_carrier, segment_condition_id,"
                + " segment_cui_id, segment_departure_date, segment_departure_station_id, segment_departure_timezone,"
                + " segment_digest, segment_extras, segment_formatted_seating, segment_identification_document,"
                + " segment_is_refundable, segment_reservation, segment_seat, segment_seat_noise_comfort,"
                + " segment_seat_type, segment_train_name, segment_train_number, segment_travel_class, segment_trip_id) "
                + "SELECT id, segment_arrival_date, segment_arrival_station_id, segment_arrival_timezone,"
                + " segment_boarding_period, segment_car, segment_carrier, segment_condition_id,"
                + " segment_cui_id, segment_departure_date, segment_departure_station_id, segment_departure_timezone,"
                + " segment_digest, segment_extras, segment_formatted_seating, segment_identification_document,"
                + " segment_is_refundable, segment_reservation, segment_seat, segment_seat_noise_confort,"
                + " segment_seat_type, segment_train_name, segment_train_number, segment_travel_class, segment_trip_id "
                + "FROM tmp_Segments");
        db.execSQL("DROP TABLE tmp_Segments");

        db.execSQL("ALTER TABLE Stations RENAME TO tmp_Stations");
        // Stations is the table most others reference, through station_id. Its coordinates are
        // stored as REAL.
        db.execSQL("CREATE TABLE Stations ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "station_id TEXT NOT NULL, "
                + "station_latitude REAL, "
                + "station_longitude REAL, "
                + "station_name TEXT, "
                + "station_parent_name TEXT, "
                + "station_slug TEXT, "
                + "UNIQUE (station_id) ON CONFLICT REPLACE)");
        // id becomes station_id, so rows elsewhere that reference a station id still match after
        // the copy.
        db.execSQL("INSERT INTO Stations(station_id, station_latitude, station_longitude, station_name,"
                + " station_parent_name, station_slug) "
                + "SELECT id, station_latitude, station_longitude, station_name, station_parent_name, station_slug "
                + "FROM tmp_Stations");
        db.execSQL("DROP TABLE tmp_Stations");

        db.execSQL("ALTER TABLE TravelDocuments RENAME TO tmp_TravelDocuments");
        // TravelDocuments keeps only descriptive text columns, keyed by travel_document_id.
        db.execSQL("CREATE TABLE TravelDocuments ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "travel_document_id TEXT NOT NULL, "
                + "travel_document_filename TEXT, "
                + "travel_document_journey_type TEXT, "
                + "travel_document_type TEXT, "
                + "travel_document_url TEXT, "
                + "UNIQUE (travel_document_id) ON CONFLICT REPLACE)");
        // Five columns are copied, with id mapped to travel_document_id.
        db.execSQL("INSERT INTO TravelDocuments(travel_document_id, travel_document_filename,"
                + " travel_document_journey_type, travel_document_type, travel_document_url) "
                + "SELECT id, travel_document_filename, travel_document_journey_type,"
                + " travel_document_type, travel_document_url "
                + "FROM tmp_TravelDocuments");
        db.execSQL("DROP TABLE tmp_TravelDocuments");

        db.execSQL("ALTER TABLE Trips RENAME TO tmp_Trips");
        // trip_folder_id and trip_passenger_id are both NOT NULL, so every copied trip must carry
        // both ids.
        db.execSQL("CREATE TABLE Trips ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "trip_id TEXT NOT NULL, "
                + "trip_cents INTEGER, "
                + "trip_currency TEXT, "
                + "trip_folder_id TEXT NOT NULL REFERENCES Folders (folder_id), "
                + "trip_passenger_id TEXT NOT NULL REFERENCES Passengers (passenger_id), "
                + "UNIQUE (trip_id) ON CONFLICT REPLACE)");
        // The copy keeps four columns under their names and maps id to trip_id.
        db.execSQL("INSERT INTO Trips(trip_id, trip_cents, trip_currency, trip_folder_id, trip_passenger_id ) "
                + "SELECT id, trip_cents, trip_currency, trip_folder_id, trip_passenger_id "
                + "FROM tmp_Trips");
        db.execSQL("DROP TABLE tmp_Trips");

        db.execSQL("ALTER TABLE Users RENAME TO tmp_Users");
        // Users is rebuilt last. It carries the sync columns plus profile, ambassador and
        // preference columns, keyed by user_id.
        db.execSQL("CREATE TABLE Users ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "user_id TEXT NOT NULL, "
                + "sync_deleted_locally INTEGER DEFAULT 0, "
                + "sync_updated_mask INTEGER DEFAULT 0, "
                + "sync_server_id TEXT, "
                + "sync_error_message TEXT, "
                + "user_address_id TEXT REFERENCES Addresses (address_id), "
                + "user_ambassador_reward_cents INTEGER, "
                + "user_ambassador_token TEXT, "
                + "user_ambassador_topic TEXT, "
                + "user_ambassador_welcome_cents INTEGER, "
                + "user_authentication_schemes TEXT, "
                + "user_email TEXT, "
                + "user_first_name TEXT, "
                + "user_flexibility_filter TEXT, "
                + "user_godparent_token TEXT, "
                + "user_last_name TEXT, "
                + "user_oldest_departure_date INTEGER, "
                + "user_prefers_classic_tickets_for_nonflexi_fares INTEGER, "
                + "user_profile_picture_url TEXT, "
                + "user_wants_ics INTEGER, "
                + "user_wants_newsletter INTEGER, "
                + "user_wants_proof_of_travel INTEGER, "
                + "UNIQUE (user_id) ON CONFLICT REPLACE)");
        // Twenty-two columns are copied by position, with id feeding user_id and sync_to_delete
        // feeding sync_deleted_locally.
        db.execSQL("INSERT INTO Users(user_id, sync_deleted_locally, sync_updated_mask, sync_server_id,"
                + " sync_error_message, user_address_id, user_ambassador_reward_cents, user_ambassador_token,"
                + " user_ambassador_topic, user_ambassador_welcome_cents,"
                + " user_authentication_schemes, user_email, user_first_name, user_flexibility_filter,"
                + " user_godparent_token, user_last_name, user_oldest_departure_date,"
                + " user_prefers_classic_tickets_for_nonflexi_fares, user_profile_picture_url, user_wants_ics,"
                + " user_wants_newsletter, user_wants_proof_of_travel) "
                + "SELECT id, sync_to_delete, sync_updated_mask, sync_server_id, sync_error_message,"
                + " user_address_id, user_ambassador_reward_cents, user_ambassador_token, user_ambassador_topic,"
                + " user_ambassador_welcome_cents, user_authentication_schemes, user_email,"
                + " user_first_name, user_flexibility_filter, user_godparent_token, user_last_name,"
                + " user_oldest_departure_date, user_prefers_classic_tickets_for_nonflexi_fares,"
                + " user_profile_picture_url, user_wants_ics, user_wants_newsletter, user_wants_proof_of_travel "
                + "FROM tmp_Users");
        db.execSQL("DROP TABLE tmp_Users");

        // Built with both withTables and withIndexes, and handed back to the DatabaseSchema caller
        // once all fourteen rebuilds have finished.
        return SchemaChanges.builder()
                .withTables()
                .withIndexes()
                .build();
    }
}
