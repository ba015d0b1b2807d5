/*
 * Rebuilds 25 tables of the local SQLite database in place, keeping their rows, as one schema
 * upgrade step. Each private rebuild method runs the same four statements against one table. It
 * renames the table to a tmp_ name, creates a fresh table under the old name with the full column
 * and constraint definition, copies the rows across through an explicit column list, and then
 * drops the renamed copy. getChanges is the only entry point: it takes the database handle from
 * the parent schema class, runs every rebuild in a fixed order and returns a SchemaChanges value.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.raldatra.android.database.DatabaseSchema;

/**
 * Recreates each table through a temporary copy, keeping its rows.
 */
public final class TableRebuildUpgrade extends DatabaseSchema {

    /**
     * The handle is passed only to the parent class. getChanges later obtains its handle through
     * getDatabase() rather than from a field of this class.
     */
    public TableRebuildUpgrade(SQLiteDatabase database) {
        super(database);
    }

    /**
     * Preconditions: a table named Users must exist and no table named tmp_Users may exist, or the
     * rename throws an SQLException and none of the later steps run. Columns are copied by name,
     * so any column of the old table missing from both lists is lost when tmp_Users is dropped.
     */
    private void rebuildUsers(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Users RENAME TO tmp_Users");
        // UNIQUE (user_id) ON CONFLICT REPLACE makes a second row with the same user_id delete the
        // first one. If the old table held two rows with user_id 'a', only the one inserted last
        // survives the copy. SQLite accepts the REFERENCES clauses here at creation time without
        // checking the named tables.
        database.execSQL("CREATE TABLE Users (user_id TEXT NOT NULL, sync_updated_mask INTEGER DEFAULT 0, user_address_id TEXT REFERENCES Addresses (address_id), user_authentication_schemes TEXT, user_concur_id TEXT, user_email TEXT, user_first_name TEXT, user_flexibility_filter TEXT, user_godparent_token TEXT, user_is_email_confirmed INTEGER, user_last_name TEXT, user_oldest_departure_date INTEGER, user_organization_id TEXT,user_permissions TEXT, user_preferred_supervisor_id TEXT REFERENCES Supervisors (supervisor_id), user_wants_ics INTEGER, user_wants_newsletter INTEGER, user_wants_proof_of_travel INTEGER, UNIQUE (user_id) ON CONFLICT REPLACE)");
        // The INSERT list and the SELECT list name the same 18 columns in the same order, so each
        // value lands in its matching column by position. After concatenation no space separates
        // the closing parenthesis from SELECT, which SQLite still parses because the parenthesis
        // ends a token. sync_updated_mask is copied explicitly, so a NULL in the old table stays
        // NULL; DEFAULT 0 applies only to later inserts that leave the column out.
        database.execSQL("INSERT INTO Users(user_id, sync_updated_mask, user_address_id, user_authentication_schemes, user_concur_id, user_email, user_first_name, user_flexibility_filter, user_godparent_token, user_is_email_confirmed, user_last_name, user_oldest_departure_date, user_organization_id, user_permissions, user_preferred_supervisor_id, user_wants_ics, user_wants_newsletter, user_wants_proof_of_travel)" +
                "SELECT user_id, sync_updated_mask, user_address_id, user_authentication_schemes, user_concur_id, user_email, user_first_name, user_flexibility_filter, user_godparent_token, user_is_email_confirmed, user_last_name, user_oldest_departure_date, user_organization_id, user_permissions, user_preferred_supervisor_id, user_wants_ics, user_wants_newsletter, user_wants_proof_of_travel FROM tmp_Users");
        // The DROP is the last step. If the INSERT above throws, this line is never reached, and
        // tmp_Users remains beside a new, empty Users table, because a failed INSERT ... SELECT is
        // rolled back as a whole statement.
        database.execSQL("DROP TABLE tmp_Users");
    }

    /**
     * Addresses has no NOT NULL column other than address_id. The copy can therefore fail only on
     * a NULL id, and every other column accepts whatever the old table held, including NULL.
     */
    private void rebuildAddresses(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Addresses RENAME TO tmp_Addresses");
        database.execSQL("CREATE TABLE Addresses (address_id TEXT NOT NULL, address_country TEXT, address_locality TEXT, address_postcode TEXT, address_region TEXT, address_street TEXT, UNIQUE (address_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Addresses(address_id, address_country, address_locality, address_postcode, address_region, address_street) SELECT address_id, address_country, address_locality, address_postcode, address_region, address_street FROM tmp_Addresses");
        database.execSQL("DROP TABLE tmp_Addresses");
    }

    /**
     * after_sales_charge_user_id is NOT NULL. Only the UNIQUE clause carries ON CONFLICT REPLACE,
     * so the NOT NULL constraint keeps SQLite's default abort behaviour. An old charge with no
     * user makes the whole INSERT fail with a constraint error.
     */
    private void rebuildAfterSalesCharges(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE AfterSalesCharges RENAME TO tmp_AfterSalesCharges");
        database.execSQL("CREATE TABLE AfterSalesCharges (after_sales_charge_id TEXT NOT NULL, after_sales_charge_cents INTEGER, after_sales_charge_currency TEXT, after_sales_charge_is_paid INTEGER, after_sales_charge_is_selected INTEGER, after_sales_charge_label TEXT, after_sales_charge_published_at INTEGER, after_sales_charge_user_id TEXT NOT NULL REFERENCES Users (user_id), UNIQUE (after_sales_charge_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO AfterSalesCharges(after_sales_charge_id, after_sales_charge_cents, after_sales_charge_currency, after_sales_charge_is_paid, after_sales_charge_is_selected, after_sales_charge_label, after_sales_charge_published_at, after_sales_charge_user_id) SELECT after_sales_charge_id, after_sales_charge_cents, after_sales_charge_currency, after_sales_charge_is_paid, after_sales_charge_is_selected, after_sales_charge_label, after_sales_charge_published_at, after_sales_charge_user_id FROM tmp_AfterSalesCharges");
        database.execSQL("DROP TABLE tmp_AfterSalesCharges");
    }

    /**
     * sync_deleted_locally is copied as-is, so cards flagged in the old table stay flagged.
     * card_passenger_id is NOT NULL, so any old card without a passenger aborts the copy. The
     * other three station links and the identification document link are nullable.
     */
    private void rebuildCards(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Cards RENAME TO tmp_Cards");
        database.execSQL("CREATE TABLE Cards (card_id TEXT NOT NULL, sync_deleted_locally INTEGER DEFAULT 0, card_created_at INTEGER, card_destination_station_id TEXT REFERENCES Stations (station_id), card_expiration_date INTEGER, card_identification_document_id TEXT REFERENCES IdentificationDocuments (identification_document_id), card_is_selected INTEGER, card_number TEXT, card_origin_station_id TEXT REFERENCES Stations (station_id), card_passenger_id TEXT NOT NULL REFERENCES Passengers (passenger_id), card_reference TEXT, card_via_station_id TEXT REFERENCES Stations (station_id), UNIQUE (card_id) ON CONFLICT REPLACE)");
        // The parser ignores the space before the comma after card_passenger_id, so both lists
        // still map twelve columns onto twelve.
        database.execSQL("INSERT INTO Cards(card_id, sync_deleted_locally, card_created_at, card_destination_station_id, card_expiration_date, card_identification_document_id, card_is_selected, card_number, card_origin_station_id, card_passenger_id , card_reference, card_via_station_id)" +
                "SELECT card_id, sync_deleted_locally, card_created_at, card_destination_station_id, card_expiration_date, card_identification_document_id, card_is_selected, card_number, card_origin_station_id, card_passenger_id , card_reference, card_via_station_id FROM tmp_Cards");
        database.execSQL("DROP TABLE tmp_Cards");
    }

    /**
     * Conditions is a plain lookup table with no foreign keys. Only its id can affect the copy: a
     * NULL id aborts it, and duplicate ids collapse through REPLACE into the row inserted last.
     */
    private void rebuildConditions(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Conditions RENAME TO tmp_Conditions");
        database.execSQL("CREATE TABLE Conditions (condition_id TEXT NOT NULL, condition_digest TEXT, condition_long_description TEXT, condition_name TEXT, condition_short_description TEXT, UNIQUE (condition_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Conditions(condition_id, condition_digest, condition_long_description, condition_name, condition_short_description)" +
                "SELECT condition_id, condition_digest, condition_long_description, condition_name, condition_short_description FROM tmp_Conditions");
        database.execSQL("DROP TABLE tmp_Conditions");
    }

    /**
     * coupon_currency is declared INTEGER. Under SQLite's type affinity, a text value that does
     * not look numeric is stored as text anyway, so the copy does not fail on it. coupon_user_id
     * is NOT NULL and aborts the copy for any coupon without a user.
     */
    private void rebuildCoupons(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Coupons RENAME TO tmp_Coupons");
        database.execSQL("CREATE TABLE Coupons (coupon_id TEXT NOT NULL, coupon_cents INTEGER, coupon_created_at INTEGER, coupon_currency INTEGER, coupon_expires_at INTEGER, coupon_is_selected INTEGER, coupon_kind TEXT, coupon_reference TEXT, coupon_user_id TEXT NOT NULL REFERENCES Users (user_id), UNIQUE (coupon_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Coupons(coupon_id, coupon_cents, coupon_created_at, coupon_currency, coupon_expires_at, coupon_is_selected, coupon_kind, coupon_reference, coupon_user_id)" +
                "SELECT coupon_id, coupon_cents, coupon_created_at, coupon_currency, coupon_expires_at, coupon_is_selected, coupon_kind, coupon_reference, coupon_user_id FROM tmp_Coupons");
        database.execSQL("DROP TABLE tmp_Coupons");
    }

    /**
     * cui_discount has INTEGER affinity. Text that looks numeric, such as '15', is stored as the
     * integer 15 on insert, while other values are kept unchanged.
     */
    private void rebuildCuis(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Cuis RENAME TO tmp_Cuis");
        database.execSQL("CREATE TABLE Cuis (cui_id TEXT NOT NULL, cui_code TEXT, cui_discount INTEGER, cui_label TEXT, UNIQUE (cui_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Cuis(cui_id, cui_code, cui_discount, cui_label)" +
                "SELECT cui_id, cui_code, cui_discount, cui_label FROM tmp_Cuis");
        database.execSQL("DROP TABLE tmp_Cuis");
    }

    /**
     * Besides the id, three columns are NOT NULL: both station ids and folder_pnr_id. An old
     * folder missing any one of them aborts the INSERT, leaves tmp_Folders in place, and stops
     * getChanges before the later tables, Users included, are rebuilt.
     */
    private void rebuildFolders(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Folders RENAME TO tmp_Folders");
        database.execSQL("CREATE TABLE Folders (folder_id TEXT NOT NULL, folder_arrival_date INTEGER, folder_arrival_station_id TEXT NOT NULL REFERENCES Stations (station_id), folder_arrival_timezone INTEGER, folder_arrival_urban_transport INTEGER, folder_cents INTEGER, folder_currency TEXT, folder_departure_date INTEGER, folder_departure_station_id TEXT NOT NULL REFERENCES Stations (station_id), folder_departure_timezone INTEGER, folder_departure_urban_transport INTEGER, folder_direction TEXT, folder_pnr_id TEXT NOT NULL REFERENCES Pnrs (pnr_id), UNIQUE (folder_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Folders(folder_id, folder_arrival_date, folder_arrival_station_id, folder_arrival_timezone, folder_arrival_urban_transport, folder_cents, folder_currency, folder_departure_date, folder_departure_station_id, folder_departure_timezone, folder_departure_urban_transport, folder_direction, folder_pnr_id)" +
                "SELECT folder_id, folder_arrival_date, folder_arrival_station_id, folder_arrival_timezone, folder_arrival_urban_transport, folder_cents, folder_currency, folder_departure_date, folder_departure_station_id, folder_departure_timezone, folder_departure_urban_transport, folder_direction, folder_pnr_id FROM tmp_Folders");
        database.execSQL("DROP TABLE tmp_Folders");
    }

    /**
     * All four owner links (address, card, passenger, user) are nullable, so a document tied to
     * only one owner copies without error. Cards and IdentificationDocuments each name the other
     * in a REFERENCES clause, which SQLite accepts when the tables are created.
     */
    private void rebuildIdentificationDocuments(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE IdentificationDocuments RENAME TO tmp_IdentificationDocuments");
        database.execSQL("CREATE TABLE IdentificationDocuments (identification_document_id TEXT NOT NULL, identification_document_country TEXT, identification_document_expiration_date INTEGER, identification_document_number TEXT, identification_document_type TEXT, identification_document_address_id TEXT REFERENCES Addresses (address_id), identification_document_card_id TEXT REFERENCES Cards (card_id), identification_document_passenger_id TEXT REFERENCES Passengers (passenger_id), identification_document_user_id TEXT REFERENCES Users (user_id), UNIQUE (identification_document_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO IdentificationDocuments(identification_document_id, identification_document_country, identification_document_expiration_date, identification_document_number, identification_document_type, identification_document_address_id, identification_document_card_id, identification_document_passenger_id, identification_document_user_id)" +
                "SELECT identification_document_id, identification_document_country, identification_document_expiration_date, identification_document_number, identification_document_type, identification_document_address_id, identification_document_card_id, identification_document_passenger_id, identification_document_user_id FROM tmp_IdentificationDocuments");
        database.execSQL("DROP TABLE tmp_IdentificationDocuments");
    }

    /**
     * Both the requester and the supervisor columns point at Participants, so one participant row
     * may fill both roles on one inquiry. Neither link is NOT NULL.
     */
    private void rebuildInquiries(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Inquiries RENAME TO tmp_Inquiries");
        database.execSQL("CREATE TABLE Inquiries (inquiry_id TEXT NOT NULL, inquiry_created_at INTEGER, inquiry_reason TEXT, inquiry_refusal_reason TEXT, inquiry_requester_id TEXT REFERENCES Participants (participant_id), inquiry_status TEXT, inquiry_supervisor_id TEXT REFERENCES Participants (participant_id), UNIQUE (inquiry_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Inquiries(inquiry_id, inquiry_created_at, inquiry_reason, inquiry_refusal_reason, inquiry_requester_id, inquiry_status, inquiry_supervisor_id)" +
                "SELECT inquiry_id, inquiry_created_at, inquiry_reason, inquiry_refusal_reason, inquiry_requester_id, inquiry_status, inquiry_supervisor_id FROM tmp_Inquiries");
        database.execSQL("DROP TABLE tmp_Inquiries");
    }

    /**
     * Participants holds names only and is keyed by participant_id. Inquiries and Pnrs point at it
     * through their requester, supervisor and booker columns.
     */
    private void rebuildParticipants(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Participants RENAME TO tmp_Participants");
        database.execSQL("CREATE TABLE Participants (participant_id TEXT NOT NULL, participant_first_name TEXT, participant_last_name TEXT, UNIQUE (participant_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Participants(participant_id, participant_first_name, participant_last_name)" +
                "SELECT participant_id, participant_first_name, participant_last_name FROM tmp_Participants");
        database.execSQL("DROP TABLE tmp_Participants");
    }

    /**
     * The table has 15 columns. passenger_user_id is nullable here, unlike the owner columns of
     * Coupons and Pnrs, so passengers without a user copy without error. The normalized name
     * columns are copied as stored and not recomputed.
     */
    private void rebuildPassengers(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Passengers RENAME TO tmp_Passengers");
        database.execSQL("CREATE TABLE Passengers (passenger_id TEXT NOT NULL, sync_deleted_locally INTEGER DEFAULT 0, passenger_birth_date INTEGER, passenger_email TEXT, passenger_first_name TEXT, passenger_gender TEXT, passenger_is_ego INTEGER, passenger_is_peer INTEGER, passenger_is_read_only INTEGER, passenger_is_selected INTEGER, passenger_last_name TEXT, passenger_normalized_first_name TEXT, passenger_normalized_last_name TEXT, passenger_phone TEXT, passenger_user_id TEXT REFERENCES Users (user_id), UNIQUE (passenger_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Passengers(passenger_id, sync_deleted_locally, passenger_birth_date, passenger_email, passenger_first_name, passenger_gender, passenger_is_ego, passenger_is_peer, passenger_is_read_only, passenger_is_selected, passenger_last_name, passenger_normalized_first_name, passenger_normalized_last_name, passenger_phone, passenger_user_id)" +
                "SELECT passenger_id, sync_deleted_locally, passenger_birth_date, passenger_email, passenger_first_name, passenger_gender, passenger_is_ego, passenger_is_peer, passenger_is_read_only, passenger_is_selected, passenger_last_name, passenger_normalized_first_name, passenger_normalized_last_name, passenger_phone, passenger_user_id FROM tmp_Passengers");
        database.execSQL("DROP TABLE tmp_Passengers");
    }

    /**
     * Expiry is kept as separate month and year integers. The missing space in
     * 'INTEGER,payment_card_user_id' in the CREATE text is accepted, because the comma already
     * separates the definitions.
     */
    private void rebuildPaymentCards(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE PaymentCards RENAME TO tmp_PaymentCards");
        database.execSQL("CREATE TABLE PaymentCards (payment_card_id TEXT NOT NULL, sync_deleted_locally INTEGER DEFAULT 0, payment_card_expiration_month INTEGER, payment_card_expiration_year INTEGER, payment_card_holder TEXT, payment_card_label TEXT, payment_card_last_digits TEXT, payment_card_organization_id TEXT, payment_card_type TEXT, payment_card_used_count INTEGER,payment_card_user_id TEXT REFERENCES Users (user_id), UNIQUE (payment_card_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO PaymentCards(payment_card_id, sync_deleted_locally, payment_card_expiration_month, payment_card_expiration_year, payment_card_holder, payment_card_label, payment_card_last_digits, payment_card_organization_id, payment_card_type, payment_card_used_count, payment_card_user_id)" +
                "SELECT payment_card_id, sync_deleted_locally, payment_card_expiration_month, payment_card_expiration_year, payment_card_holder, payment_card_label, payment_card_last_digits, payment_card_organization_id, payment_card_type, payment_card_used_count, payment_card_user_id FROM tmp_PaymentCards");
        database.execSQL("DROP TABLE tmp_PaymentCards");
    }

    /**
     * Pnrs is the widest table, with 26 columns copied one for one. Besides the id, pnr_group_id
     * and pnr_user_id are NOT NULL. pnr_group_id has no REFERENCES clause, so the table enforces
     * only that a value is present, not what it points to.
     */
    private void rebuildPnrs(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Pnrs RENAME TO tmp_Pnrs");
        database.execSQL("CREATE TABLE Pnrs (pnr_id TEXT NOT NULL, sync_deleted_locally INTEGER DEFAULT 0, pnr_after_sale_url TEXT, pnr_booker_id TEXT REFERENCES Participants (participant_id), pnr_cents INTEGER, pnr_code TEXT, pnr_currency TEXT, pnr_exchangeable_parts TEXT, pnr_formatted_instructions TEXT, pnr_group_id TEXT NOT NULL, pnr_identification_document TEXT, pnr_inquiry_id TEXT REFERENCES Inquiries (inquiry_id), pnr_is_classic INTEGER, pnr_is_emitted INTEGER, pnr_is_paid INTEGER, pnr_is_quarantined INTEGER, pnr_is_selected INTEGER, pnr_messages TEXT, pnr_needs_refresh INTEGER, pnr_public_token TEXT, pnr_refundable_parts TEXT, pnr_reservation_system TEXT, pnr_revision TEXT, pnr_sort_date INTEGER, pnr_ticket_expiration_date INTEGER, pnr_user_id TEXT NOT NULL REFERENCES Users (user_id), UNIQUE (pnr_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Pnrs(pnr_id, sync_deleted_locally, pnr_after_sale_url, pnr_booker_id, pnr_cents, pnr_code, pnr_currency, pnr_exchangeable_parts, pnr_formatted_instructions, pnr_group_id, pnr_identification_document, pnr_inquiry_id, pnr_is_classic, pnr_is_emitted, pnr_is_paid, pnr_is_quarantined, pnr_is_selected, pnr_messages, pnr_needs_refresh, pnr_public_token, pnr_refundable_parts, pnr_reservation_system, pnr_revision, pnr_sort_date, pnr_ticket_expiration_date, pnr_user_id)" +
                "SELECT pnr_id, sync_deleted_locally, pnr_after_sale_url, pnr_booker_id, pnr_cents, pnr_code, pnr_currency, pnr_exchangeable_parts, pnr_formatted_instructions, pnr_group_id, pnr_identification_document, pnr_inquiry_id, pnr_is_classic, pnr_is_emitted, pnr_is_paid, pnr_is_quarantined, pnr_is_selected, pnr_messages, pnr_needs_refresh, pnr_public_token, pnr_refundable_parts, pnr_reservation_system, pnr_revision, pnr_sort_date, pnr_ticket_expiration_date, pnr_user_id FROM tmp_Pnrs");
        database.execSQL("DROP TABLE tmp_Pnrs");
    }

    /**
     * proof_pnr_id is nullable, so proofs that are not tied to a Pnrs row still survive the copy.
     */
    private void rebuildProofs(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Proofs RENAME TO tmp_Proofs");
        database.execSQL("CREATE TABLE Proofs (proof_id TEXT NOT NULL, proof_created_at INTEGER, proof_is_exchange INTEGER, proof_pnr_id TEXT REFERENCES Pnrs (pnr_id), proof_type TEXT, proof_url TEXT, UNIQUE (proof_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Proofs(proof_id, proof_created_at, proof_is_exchange, proof_pnr_id, proof_type, proof_url)" +
                "SELECT proof_id, proof_created_at, proof_is_exchange, proof_pnr_id, proof_type, proof_url FROM tmp_Proofs");
        database.execSQL("DROP TABLE tmp_Proofs");
    }

    /**
     * segment_condition_id and segment_cui_id declare DEFAULT NULL, but the INSERT names both, so
     * their old values are copied as they are. The default matters only for later inserts that
     * leave them out. Three NOT NULL links (both stations and the trip) abort the copy if any old
     * row lacks them.
     */
    private void rebuildSegments(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Segments RENAME TO tmp_Segments");
        database.execSQL("CREATE TABLE Segments (segment_id TEXT NOT NULL, segment_arrival_date INTEGER, segment_arrival_station_id TEXT NOT NULL REFERENCES Stations (station_id), segment_arrival_timezone INTEGER, segment_boarding_period INTEGER, segment_car TEXT, segment_carrier TEXT, segment_condition_id TEXT DEFAULT NULL REFERENCES Conditions (condition_id), segment_cui_id TEXT DEFAULT NULL REFERENCES Cuis (cui_id), segment_departure_date INTEGER, segment_departure_station_id TEXT NOT NULL REFERENCES Stations (station_id), segment_departure_timezone INTEGER, segment_digest TEXT, segment_extras TEXT, segment_formatted_seating TEXT, segment_identification_document TEXT, segment_is_refundable INTEGER, segment_reservation TEXT, segment_seat TEXT, segment_seat_noise_comfort TEXT, segment_seat_type TEXT, segment_train_name TEXT, segment_train_number TEXT, segment_travel_class TEXT, segment_trip_id TEXT NOT NULL REFERENCES Trips (trip_id), UNIQUE (segment_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Segments(segment_id, segment_arrival_date, segment_arrival_station_id, segment_arrival_timezone, segment_boarding_period, segment_car, segment_carrier, segment_condition_id, segment_cui_id, segment_departure_date, segment_departure_station_id, segment_departure_timezone, segment_digest, segment_extras, segment_formatted_seating, segment_identification_document, segment_is_refundable, segment_reservation, segment_seat, segment_seat_noise_comfort, segment_seat_type, segment_train_name, segment_train_number, segment_travel_class, segment_trip_id)" +
                "SELECT segment_id, segment_arrival_date, segment_arrival_station_id, segment_arrival_timezone, segment_boarding_period, segment_car, segment_carrier, segment_condition_id, segment_cui_id, segment_departure_date, segment_departure_station_id, segment_departure_timezone, segment_digest, segment_extras, segment_formatted_seating, segment_identification_document, segment_is_refundable, segment_reservation, segment_seat, segment_seat_noise_comfort, segment_seat_type, segment_train_name, segment_train_number, segment_travel_class, segment_trip_id FROM tmp_Segments");
        database.execSQL("DROP TABLE tmp_Segments");
    }

    /**
     * SegmentsRealTime has no id column. Rows are keyed by segment_real_time_digest, the UNIQUE
     * column, and its REFERENCES clause targets Segments.segment_digest rather than segment_id.
     * Two old rows with the same digest collapse into the one inserted last.
     */
    private void rebuildSegmentsRealTime(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE SegmentsRealTime RENAME TO tmp_SegmentsRealTime");
        database.execSQL("CREATE TABLE SegmentsRealTime (segment_real_time_arrival_platform TEXT, segment_real_time_departure_platform TEXT, segment_real_time_digest TEXT NOT NULL REFERENCES Segments (segment_digest), UNIQUE (segment_real_time_digest) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO SegmentsRealTime(segment_real_time_arrival_platform, segment_real_time_departure_platform, segment_real_time_digest)" +
                "SELECT segment_real_time_arrival_platform, segment_real_time_departure_platform, segment_real_time_digest FROM tmp_SegmentsRealTime");
        database.execSQL("DROP TABLE tmp_SegmentsRealTime");
    }

    /**
     * Stations has no foreign keys of its own. station_latitude and station_longitude have REAL
     * affinity, so an integer coordinate such as 48 from the old table is stored as the float
     * 48.0.
     */
    private void rebuildStations(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Stations RENAME TO tmp_Stations");
        database.execSQL("CREATE TABLE Stations (station_id TEXT NOT NULL, station_latitude REAL, station_longitude REAL, station_name TEXT, station_parent_name TEXT, station_slug TEXT, UNIQUE (station_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Stations(station_id, station_latitude, station_longitude, station_name, station_parent_name, station_slug)" +
                "SELECT station_id, station_latitude, station_longitude, station_name, station_parent_name, station_slug FROM tmp_Stations");
        database.execSQL("DROP TABLE tmp_Stations");
    }

    /**
     * The id here is an INTEGER PRIMARY KEY AUTOINCREMENT and is left out of the copy. SQLite
     * assigns each copied row a new id, so the old id values are not carried over, and
     * suggested_station_order keeps the ordering.
     */
    private void rebuildSuggestedStations(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE SuggestedStations RENAME TO tmp_SuggestedStations");
        database.execSQL("CREATE TABLE SuggestedStations (suggested_station_id INTEGER PRIMARY KEY AUTOINCREMENT, suggested_station_order INTEGER, suggested_station_station_id TEXT NOT NULL REFERENCES Stations (station_id), suggested_station_user_id TEXT NOT NULL REFERENCES Users (user_id))");
        // Only three columns are listed, so suggested_station_id takes its generated value for
        // every inserted row.
        database.execSQL("INSERT INTO SuggestedStations(suggested_station_order, suggested_station_station_id, suggested_station_user_id)" +
                "SELECT suggested_station_order, suggested_station_station_id, suggested_station_user_id FROM tmp_SuggestedStations");
        database.execSQL("DROP TABLE tmp_SuggestedStations");
    }

    /**
     * This follows the same pattern as SuggestedStations. The AUTOINCREMENT id is not copied, so
     * rows get new ids and suggested_travel_order keeps the ordering. The arrival station, the
     * departure station and the user are all NOT NULL.
     */
    private void rebuildSuggestedTravels(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE SuggestedTravels RENAME TO tmp_SuggestedTravels");
        database.execSQL("CREATE TABLE SuggestedTravels (suggested_travel_id INTEGER PRIMARY KEY AUTOINCREMENT, suggested_travel_arrival_station_id TEXT NOT NULL REFERENCES Stations (station_id), suggested_travel_departure_station_id TEXT NOT NULL REFERENCES Stations (station_id), suggested_travel_order INTEGER, suggested_travel_user_id TEXT NOT NULL REFERENCES Users (user_id))");
        database.execSQL("INSERT INTO SuggestedTravels(suggested_travel_arrival_station_id, suggested_travel_departure_station_id, suggested_travel_order, suggested_travel_user_id)" +
                "SELECT suggested_travel_arrival_station_id, suggested_travel_departure_station_id, suggested_travel_order, suggested_travel_user_id FROM tmp_SuggestedTravels");
        database.execSQL("DROP TABLE tmp_SuggestedTravels");
    }

    /**
     * Users.user_preferred_supervisor_id points here, and supervisor_user_id points back at Users.
     * Both links are nullable, so either side copies without the other.
     */
    private void rebuildSupervisors(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Supervisors RENAME TO tmp_Supervisors");
        database.execSQL("CREATE TABLE Supervisors (supervisor_id TEXT NOT NULL, supervisor_first_name TEXT, supervisor_last_name TEXT, supervisor_user_id TEXT REFERENCES Users (user_id), UNIQUE (supervisor_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Supervisors(supervisor_id, supervisor_first_name, supervisor_last_name, supervisor_user_id)" +
                "SELECT supervisor_id, supervisor_first_name, supervisor_last_name, supervisor_user_id FROM tmp_Supervisors");
        database.execSQL("DROP TABLE tmp_Supervisors");
    }

    /**
     * TravelDocuments is a standalone table of document metadata. Its links to segments are kept
     * in TravelDocuments_Segments.
     */
    private void rebuildTravelDocuments(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE TravelDocuments RENAME TO tmp_TravelDocuments");
        database.execSQL("CREATE TABLE TravelDocuments (travel_document_id TEXT NOT NULL, travel_document_filename TEXT, travel_document_journey_type TEXT, travel_document_type TEXT, travel_document_url TEXT, UNIQUE (travel_document_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO TravelDocuments(travel_document_id, travel_document_filename, travel_document_journey_type, travel_document_type, travel_document_url)" +
                "SELECT travel_document_id, travel_document_filename, travel_document_journey_type, travel_document_type, travel_document_url FROM tmp_TravelDocuments");
        database.execSQL("DROP TABLE tmp_TravelDocuments");
    }

    /**
     * This join table uses a composite UNIQUE key over both columns. One document may link to many
     * segments, and only an exact repeat of a (document, segment) pair collapses into one row.
     * Both columns are NOT NULL.
     */
    private void rebuildTravelDocumentsSegments(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE TravelDocuments_Segments RENAME TO tmp_TravelDocuments_Segments");
        database.execSQL("CREATE TABLE TravelDocuments_Segments (travel_document_segment_travel_document_id TEXT NOT NULL REFERENCES TravelDocuments (travel_document_id), travel_document_segment_segment_id TEXT NOT NULL REFERENCES Segments (segment_id), UNIQUE (travel_document_segment_travel_document_id, travel_document_segment_segment_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO TravelDocuments_Segments(travel_document_segment_travel_document_id, travel_document_segment_segment_id)" +
                "SELECT travel_document_segment_travel_document_id, travel_document_segment_segment_id FROM tmp_TravelDocuments_Segments");
        database.execSQL("DROP TABLE tmp_TravelDocuments_Segments");
    }

    /**
     * traveller_is_owned has TEXT affinity, so a numeric value in the old table is stored as text.
     * For example, an integer 1 becomes the text '1'.
     */
    private void rebuildTravellers(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Travellers RENAME TO tmp_Travellers");
        database.execSQL("CREATE TABLE Travellers (traveller_id TEXT NOT NULL, traveller_first_name TEXT, traveller_gender TEXT, traveller_is_owned TEXT, traveller_last_name TEXT, traveller_passenger_id TEXT REFERENCES Passengers (passenger_id), UNIQUE (traveller_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Travellers(traveller_id, traveller_first_name, traveller_gender, traveller_is_owned, traveller_last_name, traveller_passenger_id)" +
                "SELECT traveller_id, traveller_first_name, traveller_gender, traveller_is_owned, traveller_last_name, traveller_passenger_id FROM tmp_Travellers");
        database.execSQL("DROP TABLE tmp_Travellers");
    }

    /**
     * Both the folder and the traveller links are NOT NULL. With Segments requiring a trip and
     * Folders requiring a pnr, this forms the chain Pnrs, Folders, Trips, Segments.
     */
    private void rebuildTrips(SQLiteDatabase database) {
        database.execSQL("ALTER TABLE Trips RENAME TO tmp_Trips");
        database.execSQL("CREATE TABLE Trips (trip_id TEXT NOT NULL, trip_cents INTEGER, trip_currency TEXT, trip_folder_id TEXT NOT NULL REFERENCES Folders (folder_id), trip_traveller_id TEXT NOT NULL REFERENCES Travellers (traveller_id), UNIQUE (trip_id) ON CONFLICT REPLACE)");
        database.execSQL("INSERT INTO Trips(trip_id, trip_cents, trip_currency, trip_folder_id, trip_traveller_id)" +
                "SELECT trip_id, trip_cents, trip_currency, trip_folder_id, trip_traveller_id FROM tmp_Trips");
        database.execSQL("DROP TABLE tmp_Trips");
    }

    /**
     * Rebuilds run in alphabetical order of table name, except Users, which comes last. Each call
     * fully replaces its table before the next one starts. An SQLException escapes at once,
     * leaving the earlier tables rebuilt and the later ones untouched. Whether those earlier
     * changes roll back depends on any transaction the caller holds.
     */
    @Override
    public SchemaChanges getChanges() {
        // The method takes no arguments, so the database it rebuilds is the one held by the parent
        // schema class.
        SQLiteDatabase database = getDatabase();
        rebuildAddresses(database);
        rebuildAfterSalesCharges(database);
        rebuildCards(database);
        rebuildConditions(database);
        rebuildCoupons(database);
        rebuildCuis(database);
        rebuildFolders(database);
        rebuildIdentificationDocuments(database);
        rebuildInquiries(database);
        rebuildParticipants(database);
        rebuildPassengers(database);
        rebuildPaymentCards(database);
        rebuildPnrs(database);
        rebuildProofs(database);
        rebuildSegments(database);
        rebuildSegmentsRealTime(database);
        rebuildStations(database);
        rebuildSuggestedStations(database);
        rebuildSuggestedTravels(database);
        rebuildSupervisors(database);
        rebuildTravelDocuments(database);
        rebuildTravelDocumentsSegments(database);
        rebuildTravellers(database);
        rebuildTrips(database);
        // Users runs after every other table in the list, including Addresses and Supervisors,
        // which its own REFERENCES clauses name.
        rebuildUsers(database);

        // This class runs no CREATE INDEX. Any index on an old table moves with the rename and is
        // removed by that table's DROP, so the rebuilt tables have only the implicit indexes
        // behind their UNIQUE and primary key constraints. The returned value is built with both
        // the indexes and tables options set.
        return SchemaChanges.builder().withIndexes().withTables().build();
    }

}
