/*
 * Creates single-column indexes on the reference and sync columns of the app's tables, one execSQL
 * statement each, on the connection given to the constructor. Every statement uses IF NOT EXISTS,
 * so createIndexes can run again after a table rebuild and only adds the indexes that are missing.
 * An index that already exists under the same name is left as it is, even if its column differs.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;

import com.raldatra.android.util.ObjectUtils;

/**
 * Creates the indexes on the reference and sync columns of the tables
 */
public final class IndexUpgrade {

    /**
     * Connection that every statement in createIndexes runs on; this class only uses it and never
     * closes it.
     */
    private SQLiteDatabase database;

    public IndexUpgrade(SQLiteDatabase database) {
        this.database = ObjectUtils.checkNotNullObject(database);
    }

    /**
     * The statements run one after another with no transaction of their own. If a table or column
     * is missing, execSQL throws and the later indexes are not created. The earlier ones remain
     * unless a transaction around the call is rolled back.
     */
    public void createIndexes() {
        // AfterSalesCharges
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_after_sales_charge_user_id ON AfterSalesCharges(after_sales_charge_user_id)");

        // Cards
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_card_identification_document_id ON Cards(card_identification_document_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_card_passenger_id ON Cards(card_passenger_id)");
        // The sync_deleted_locally indexes on Cards, Passengers, PaymentCards and Pnrs let queries
        // that filter on that column use an index instead of scanning the whole table.
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_card_sync_deleted_locally ON Cards(sync_deleted_locally)");

        // Coupons
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_coupon_user_id ON Coupons(coupon_user_id)");

        // Folders
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_folder_arrival_station_id ON Folders(folder_arrival_station_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_folder_departure_station_id ON Folders(folder_departure_station_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_folder_pnr_id ON Folders(folder_pnr_id)");

        // IdentificationDocuments
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_identification_document_address_id ON IdentificationDocuments(identification_document_address_id)");
        // IdentificationDocumentsUpgrade's rename and drop remove the old indexes on this table.
        // When these four statements run after that rebuild, they put the indexes back on the new
        // table.
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_identification_document_card_id ON IdentificationDocuments(identification_document_card_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_identification_document_passenger_id ON IdentificationDocuments(identification_document_passenger_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_identification_document_user_id ON IdentificationDocuments(identification_document_user_id)");

        // Inquiries
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_inquiry_requester_id ON Inquiries(inquiry_requester_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_inquiry_supervisor_id ON Inquiries(inquiry_supervisor_id)");

        // Passengers
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_passenger_user_id ON Passengers(passenger_user_id)");
        // Passengers gets two indexes: one for lookups by user and one for filtering on the sync
        // column.
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_passenger_sync_deleted_locally ON Passengers(sync_deleted_locally)");

        // PaymentCards
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_payment_card_organization_id ON PaymentCards(payment_card_organization_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_payment_card_user_id ON PaymentCards(payment_card_user_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_payment_card_sync_deleted_locally ON PaymentCards(sync_deleted_locally)");

        // Pnrs
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_pnr_booker_id ON Pnrs(pnr_booker_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_pnr_inquiry_id ON Pnrs(pnr_inquiry_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_pnr_pnr_order_id ON Pnrs(pnr_order_id)");
        // Lookups of a Pnr by its public token can use this index instead of reading every row.
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_pnr_pnr_public_token ON Pnrs(pnr_public_token)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_pnr_user_id ON Pnrs(pnr_user_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_pnr_sync_deleted_locally ON Pnrs(sync_deleted_locally)");

        // Segments
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_segment_arrival_station_id ON Segments(segment_arrival_station_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_segment_condition_id ON Segments(segment_condition_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_segment_cui_id ON Segments(segment_cui_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_segment_departure_station_id ON Segments(segment_departure_station_id)");
        // The two digest columns, this one and segment_real_time_digest below, are each indexed
        // alone, so an equality match on either can use its index.
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_segment_digest ON Segments(segment_digest)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_segment_trip_id ON Segments(segment_trip_id)");

        // SegmentsRealTime
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_segment_real_time_digest ON SegmentsRealTime(segment_real_time_digest)");

        // SuggestedStations
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_suggested_station_station_id ON SuggestedStations(suggested_station_station_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_suggested_station_user_id ON SuggestedStations(suggested_station_user_id)");

        // SuggestedTravels
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_suggested_travel_arrival_station_id ON SuggestedTravels(suggested_travel_arrival_station_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_suggested_travel_departure_station_id ON SuggestedTravels(suggested_travel_departure_station_id)");
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_suggested_travel_user_id ON SuggestedTravels(suggested_travel_user_id)");

        // Supervisors
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_supervisor_user_id ON Supervisors(supervisor_user_id)");

        // TravelDocuments_Segments
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_travel_document_segment_segment_id ON TravelDocuments_Segments(travel_document_segment_segment_id)");
        // The TravelDocuments_Segments link table has an index on each of its two columns, so a
        // join can start from either a segment or a travel document.
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_travel_document_segment_travel_document_id ON TravelDocuments_Segments(travel_document_segment_travel_document_id)");

        // Travellers
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_traveller_passenger_id ON Travellers(traveller_passenger_id)");

        // Trips
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_trip_folder_id ON Trips(trip_folder_id)");
        // Trips has one index per reference column, so it can be reached from a folder or from a
        // traveller.
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_trip_traveller_id ON Trips(trip_traveller_id)");

        // Users
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_user_address_id ON Users(user_address_id)");
        // Both Users columns indexed here are created by UsersUpgrade's new table, so this has to
        // run after that rebuild. Dropping tmp_Users there also removes any index the old Users
        // table had.
        database.execSQL("CREATE INDEX IF NOT EXISTS idx_user_preferred_supervisor_id ON Users(user_preferred_supervisor_id)");
    }

}
