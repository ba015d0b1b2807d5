/*
 * Builds the read-side SQL views that join core tables (Cards, Folders, Inquiries, Passengers,
 * Pnrs, Segments, suggestions, Travellers) with station, participant and real-time rows, and adds
 * computed columns such as display names, duplicate flags and estimated or minimum dates.
 * createViews is the only public entry; it runs each private create method against the database
 * stored at construction. Each create method drops its view if present before recreating it, so
 * repeated calls replace views rather than fail. The private helpers only return SQL text that the
 * create methods splice into their CREATE VIEW statements.
 */
package com.raldatra.android.provider.upgrade;

import android.database.sqlite.SQLiteDatabase;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.http.model.Inquiry;
import com.raldatra.android.http.model.SegmentRealTime.DisruptionType;
import com.raldatra.android.util.ObjectUtils;

/**
 * Apart from the database handle nothing is kept between calls, so every createViews call
 * re-executes each DROP and CREATE.
 */
public final class ViewsCreator {

    /**
     * The database every view is created in; the private create methods take it as a parameter,
     * but createViews only ever passes this field.
     */
    private SQLiteDatabase database;

    public ViewsCreator(SQLiteDatabase database) {
        // The handle is stored as returned by ObjectUtils.checkNotNullObject and is not reassigned
        // anywhere in this class.
        this.database = ObjectUtils.checkNotNullObject(database);
    }

    /**
     * Flattens each card with the info, name, slug and parent slug of its origin, via and
     * destination stations, using three aliases of Stations so the three sets of columns don't
     * clash.
     */
    private void createCardsView(SQLiteDatabase db) {
        // CREATE VIEW fails on an existing name, so the old definition is dropped first; every
        // create method in this class opens with the same drop-then-create pair.
        db.execSQL("DROP VIEW IF EXISTS CardsView;");

        // LEFT JOINs keep a card whose via, origin or destination station id is NULL or absent
        // from Stations; the matching card_*_station_* columns then come out NULL instead of the
        // card disappearing.
        db.execSQL("CREATE VIEW CardsView AS SELECT"
                + " card_id,"
                + " sync_deleted_locally,"
                + " card_created_at,"
                + " card_destination_station_id,"
                + " card_effective_date,"
                + " card_expiration_date,"
                + " card_identification_document_id,"
                + " card_is_selected,"
                + " card_number,"
                + " card_origin_station_id,"
                + " card_passenger_id,"
                + " card_reference,"
                + " card_via_station_id,"
                + " Origins.station_info AS card_origin_station_info,"
                + " Origins.station_name AS card_origin_station_name,"
                + " Origins.station_parent_slug AS card_origin_station_parent_slug,"
                + " Origins.station_slug AS card_origin_station_slug,"
                + " Vias.station_info AS card_via_station_info,"
                + " Vias.station_name AS card_via_station_name,"
                + " Vias.station_parent_slug AS card_via_station_parent_slug,"
                + " Vias.station_slug AS card_via_station_slug,"
                + " Destinations.station_info AS card_destination_station_info,"
                + " Destinations.station_name AS card_destination_station_name,"
                + " Destinations.station_parent_slug AS card_destination_station_parent_slug,"
                + " Destinations.station_slug AS card_destination_station_slug "
                + " FROM Cards"
                + " LEFT JOIN Stations AS Origins ON card_origin_station_id = Origins.station_id"
                + " LEFT JOIN Stations AS Destinations ON card_destination_station_id = Destinations.station_id"
                + " LEFT JOIN Stations AS Vias ON card_via_station_id = Vias.station_id");
    }

    /**
     * <p>
     * Create the {@code FoldersView} view in the database owned by this object. Assumes that the
     * {@code Folders}, {@code Stations}, {@code Trips}, {@code Segments} and {@code SegmentsRealTime}
     * tables all exist.
     * </p>
     */
    private void createFoldersView(SQLiteDatabase db) {
        // Folders use inner JOINs on both stations, so a folder whose departure or arrival station
        // id has no Stations row is missing from FoldersView, unlike the left joins in CardsView.
        db.execSQL("DROP VIEW IF EXISTS FoldersView;");
        // folder_estimated_arrival_date is a correlated subquery per folder, aliased FoldersTemp
        // to stay apart from the outer Folders row. It takes the maximum, over the folder's
        // segments reached via Trips, of the arrival date plus the arrival delay. The delay counts
        // only when the disruption type equals the DELAY API value, and a NULL delay counts as 0.
        // Example: segments arriving at 1000 and 1500, the second delayed by 300, give MAX(1000,
        // 1800) = 1800; a folder without segments gets NULL.
        db.execSQL("CREATE VIEW FoldersView AS SELECT"
                + " folder_id,"
                + " folder_arrival_date,"
                + " folder_arrival_station_id,"
                + " folder_arrival_timezone,"
                + " folder_arrival_urban_transport,"
                + " folder_cents,"
                + " folder_currency,"
                + " folder_departure_date,"
                + " folder_departure_station_id,"
                + " folder_departure_timezone,"
                + " folder_departure_urban_transport,"
                + " folder_direction,"
                + " folder_pnr_id,"
                + " Arrivals.station_info AS folder_arrival_station_info,"
                + " Arrivals.station_is_sellable AS folder_arrival_station_is_sellable,"
                + " Arrivals.station_latitude AS folder_arrival_station_latitude,"
                + " Arrivals.station_longitude AS folder_arrival_station_longitude,"
                + " Arrivals.station_name AS folder_arrival_station_name,"
                + " Arrivals.station_parent_name AS folder_arrival_station_parent_name,"
                + " Arrivals.station_parent_slug AS folder_arrival_station_parent_slug,"
                + " Arrivals.station_score AS folder_arrival_station_score,"
                + " Arrivals.station_slug AS folder_arrival_station_slug,"
                + " Arrivals.station_country AS folder_arrival_station_country_code,"
                + " Departures.station_info AS folder_departure_station_info,"
                + " Departures.station_is_sellable AS folder_departure_station_is_sellable,"
                + " Departures.station_latitude AS folder_departure_station_latitude,"
                + " Departures.station_longitude AS folder_departure_station_longitude,"
                + " Departures.station_name AS folder_departure_station_name,"
                + " Departures.station_parent_name AS folder_departure_station_parent_name,"
                + " Departures.station_parent_slug AS folder_departure_station_parent_slug,"
                + " Departures.station_score AS folder_departure_station_score,"
                + " Departures.station_slug AS folder_departure_station_slug,"
                + " Departures.station_country AS folder_departure_station_country_code,"
                + " (" + estimatedArrivalDateQuery() + ") AS folder_estimated_arrival_date"
                + " FROM Folders"
                + " JOIN Stations AS Departures ON folder_departure_station_id = Departures.station_id"
                + " JOIN Stations AS Arrivals ON folder_arrival_station_id = Arrivals.station_id"
        );
    }

    /**
     * Adds the requester's and the supervisor's names from Participants, plus two dates taken from
     * the PNRs of the inquiry.
     */
    private void createInquiriesView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS InquiriesView");

        // Each date is the smallest value of that column among the PNRs whose pnr_inquiry_id
        // points at this inquiry, e.g. sort dates 200 and 150 give 150; MIN skips NULLs, and an
        // inquiry with no PNRs gets NULL. The LEFT JOINs keep inquiries whose requester or
        // supervisor is missing from Participants.
        db.execSQL("CREATE VIEW InquiriesView AS SELECT"
                + " inquiry_id,"
                + " inquiry_created_at,"
                + " inquiry_reason ,"
                + " inquiry_refusal_reason ,"
                + " inquiry_requester_id,"
                + " inquiry_status,"
                + " inquiry_supervisor_id,"
                + " Requesters.participant_first_name AS inquiry_requester_first_name,"
                + " Requesters.participant_last_name AS inquiry_requester_last_name,"
                + " Supervisors.participant_first_name AS inquiry_supervisor_first_name,"
                + " Supervisors.participant_last_name AS inquiry_supervisor_last_name,"
                + " (" + minPnrDateSubquery("pnr_ticket_expiration_date")
                + ") AS inquiry_expiration_date,"
                + " (" + minPnrDateSubquery("pnr_sort_date") + ") AS inquiry_sort_date"
                + " FROM Inquiries"
                + " LEFT JOIN Participants AS Requesters ON inquiry_requester_id = Requesters.participant_id"
                + " LEFT JOIN Participants AS Supervisors ON inquiry_supervisor_id = Supervisors.participant_id");
    }

    /**
     * Exposes passengers with two display names, one built from the raw first and last names and
     * one from the normalized ones, both produced by displayNameColumn.
     */
    private void createPassengersView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS PassengersView");

        // Both display-name expressions query Users and Passengers itself, so a passenger's shown
        // name can change when another passenger row is added, removed or marked
        // sync_deleted_locally.
        db.execSQL("CREATE VIEW PassengersView AS SELECT"
                + " passenger_id,"
                + " sync_deleted_locally,"
                + " passenger_birth_date,"
                + " passenger_email,"
                + " passenger_first_name,"
                + " passenger_gender,"
                + " passenger_is_ego,"
                + " passenger_is_peer,"
                + " passenger_is_read_only,"
                + " passenger_is_selected,"
                + " passenger_last_name,"
                + " passenger_needs_verification,"
                + " passenger_normalized_first_name,"
                + " passenger_normalized_last_name,"
                + " passenger_phone,"
                + " passenger_user_id,"
                + " " + displayNameColumn("passenger_first_name", "passenger_last_name",
                "passenger_display_name") + ", "
                + displayNameColumn("passenger_normalized_first_name", "passenger_normalized_last_name",
                "passenger_normalized_display_name")
                + " FROM Passengers");
    }

    /**
     * Exposes PNRs with booker names and two duplicate flags built by duplicateFlagColumn.
     * Example: A is selected and unpaid, and B, with no inquiry, is selected and unpaid for the
     * same stations, day and traveller names. A then gets pnr_has_selected_option_duplicates = 1
     * and pnr_has_ticket_duplicates = 0, until B is paid, when the two values swap. If A itself is
     * paid, both of A's flags are 0.
     */
    private void createPnrsView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS PnrsView");

        // Each flag ends in 0 for an unselected or paid PNR without needing the correlated
        // subquery. An inquiry counts as active when its status equals the ACCEPTED, PENDING or
        // WAITING API value. Expiration is compared in milliseconds against 1000 ×
        // strftime('%s','now'), so a clock of 100 s means a limit of 100000. The subquery's pnr_id
        // comes through an equality join on folder_pnr_id, so any matching row is non-NULL and
        // sets the flag to 1.
        db.execSQL("CREATE VIEW PnrsView AS SELECT"
                + " pnr_id,"
                + " sync_deleted_locally,"
                + " pnr_after_sale_url,"
                + " pnr_booker_id ,"
                + " pnr_cents,"
                + " pnr_code,"
                + " pnr_currency,"
                + " pnr_exchangeable_parts,"
                + " pnr_formatted_instructions,"
                + " pnr_group_id,"
                + " pnr_identification_document,"
                + " pnr_inquiry_id,"
                + " pnr_is_classic,"
                + " pnr_is_emitted,"
                + " pnr_is_paid,"
                + " pnr_is_quarantined,"
                + " pnr_is_selected,"
                + " pnr_messages,"
                + " pnr_needs_refresh,"
                + " pnr_order_id,"
                + " pnr_public_token,"
                + " pnr_refundable_parts,"
                + " pnr_revision,"
                + " pnr_reservation_system,"
                + " pnr_sort_date,"
                + " pnr_terms_of_transportation,"
                + " pnr_ticket_expiration_date,"
                + " pnr_user_id,"
                + " pnr_captured_mi_data,"
                + " Bookers.participant_first_name AS pnr_booker_first_name,"
                + " Bookers.participant_last_name AS pnr_booker_last_name,"
                + " " + duplicateFlagColumn("pnr_has_selected_option_duplicates", SqlHelper.and("DuplicatedPnrs.pnr_is_selected = 1", "DuplicatedPnrs.pnr_is_paid = 0")) + ", "
                + duplicateFlagColumn("pnr_has_ticket_duplicates", "DuplicatedPnrs.pnr_is_paid = 1")
                + " FROM Pnrs"
                + " LEFT JOIN Participants AS Bookers ON pnr_booker_id = Bookers.participant_id");
    }

    /**
     * <p>
     * Create the {@code SegmentsView} view in the database owned by this object. Assumes that the
     * {@code Segments}, {@code SegmentsRealTime} and {@code Stations} tables all exist.
     * </p>
     */
    private void createSegmentsView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS SegmentsView;");
        // Real-time columns arrive through a LEFT JOIN on segment_digest, so a segment without a
        // SegmentsRealTime row still appears, with NULL delays, platforms, causes and disruption
        // type. The two station joins are inner, which drops segments whose departure or arrival
        // station is missing from Stations.
        db.execSQL("CREATE VIEW SegmentsView AS SELECT"
                + " segment_id,"
                + " segment_arrival_date,"
                + " segment_arrival_station_id,"
                + " segment_arrival_timezone,"
                + " segment_boarding_period,"
                + " segment_brand,"
                + " segment_car,"
                + " segment_carrier,"
                + " segment_co2_emission,"
                + " segment_condition_id,"
                + " segment_cui_id,"
                + " segment_departure_date,"
                + " segment_departure_station_id,"
                + " segment_departure_timezone,"
                + " segment_digest,"
                + " segment_extras,"
                + " segment_formatted_seating,"
                + " segment_identification_document,"
                + " segment_is_refundable,"
                + " segment_onboard_services,"
                + " segment_reservation,"
                + " segment_seat,"
                + " segment_seat_noise_comfort,"
                + " segment_seat_type,"
                + " segment_train_name,"
                + " segment_train_number,"
                + " segment_travel_class,"
                + " segment_trip_id,"
                + " segment_transportation_mean,"
                + " Arrivals.station_info AS segment_arrival_station_info,"
                + " Arrivals.station_is_sellable AS segment_arrival_station_is_sellable,"
                + " Arrivals.station_latitude AS segment_arrival_station_latitude,"
                + " Arrivals.station_longitude AS segment_arrival_station_longitude,"
                + " Arrivals.station_name AS segment_arrival_station_name,"
                + " Arrivals.station_parent_name AS segment_arrival_station_parent_name,"
                + " Arrivals.station_parent_slug AS segment_arrival_station_parent_slug,"
                + " Arrivals.station_score AS segment_arrival_station_score,"
                + " Arrivals.station_slug AS segment_arrival_station_slug,"
                + " Arrivals.station_country AS segment_arrival_station_country_code,"
                + " Departures.station_info AS segment_departure_station_info,"
                + " Departures.station_is_sellable AS segment_departure_station_is_sellable,"
                + " Departures.station_latitude AS segment_departure_station_latitude,"
                + " Departures.station_longitude AS segment_departure_station_longitude,"
                + " Departures.station_name AS segment_departure_station_name,"
                + " Departures.station_parent_name AS segment_departure_station_parent_name,"
                + " Departures.station_parent_slug AS segment_departure_station_parent_slug,"
                + " Departures.station_score AS segment_departure_station_score,"
                + " Departures.station_slug AS segment_departure_station_slug,"
                + " Departures.station_country AS segment_departure_station_country_code,"
                + " SegmentsRealTime.segment_real_time_arrival_cause AS segment_real_time_arrival_cause,"
                + " SegmentsRealTime.segment_real_time_arrival_delay AS segment_real_time_arrival_delay,"
                + " SegmentsRealTime.segment_real_time_arrival_platform AS segment_real_time_arrival_platform,"
                + " SegmentsRealTime.segment_real_time_departure_cause AS segment_real_time_departure_cause,"
                + " SegmentsRealTime.segment_real_time_departure_delay AS segment_real_time_departure_delay,"
                + " SegmentsRealTime.segment_real_time_departure_platform AS segment_real_time_departure_platform,"
                + " SegmentsRealTime.segment_real_time_disruption_type AS segment_real_time_disruption_type"
                + " FROM Segments"
                + " LEFT JOIN SegmentsRealTime ON segment_digest = SegmentsRealTime.segment_real_time_digest"
                + " JOIN Stations AS Departures ON segment_departure_station_id = Departures.station_id"
                + " JOIN Stations AS Arrivals ON segment_arrival_station_id = Arrivals.station_id");
    }

    /**
     * <p>
     * Create the {@code SuggestedStationsView} view in the database owned by this object.
     * Assumes that the {@code SuggestedStations} and {@code Stations} tables all exist.
     * </p>
     */
    private void createSuggestedStationsView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS SuggestedStationsView;");
        // A single Stations join suffices, so station columns are named unqualified and renamed
        // with a suggested_station_station_ prefix. The inner JOIN hides a suggestion whose
        // station id has no Stations row. Unlike the folder and segment views, station score and
        // country are not exposed.
        db.execSQL("CREATE VIEW SuggestedStationsView AS SELECT"
                + " suggested_station_id,"
                + " suggested_station_order,"
                + " suggested_station_station_id,"
                + " suggested_station_user_id,"
                + " station_info AS suggested_station_station_info,"
                + " station_is_sellable AS suggested_station_station_is_sellable,"
                + " station_latitude AS suggested_station_station_latitude,"
                + " station_longitude AS suggested_station_station_longitude,"
                + " station_name AS suggested_station_station_name,"
                + " station_parent_name AS suggested_station_station_parent_name,"
                + " station_parent_slug AS suggested_station_station_parent_slug,"
                + " station_slug AS suggested_station_station_slug"
                + " FROM SuggestedStations"
                + " JOIN Stations ON suggested_station_station_id = station_id");
    }

    /**
     * Follows the SuggestedStationsView pattern for departure and arrival pairs, with two aliased
     * Stations joins.
     */
    private void createSuggestedTravelsView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS SuggestedTravelsView;");

        // Both joins are inner, so a suggested travel with either station missing from Stations
        // does not appear.
        db.execSQL("CREATE VIEW SuggestedTravelsView AS SELECT"
                + " suggested_travel_id,"
                + " suggested_travel_arrival_station_id,"
                + " suggested_travel_departure_station_id,"
                + " suggested_travel_order,"
                + " suggested_travel_user_id,"
                + " Arrivals.station_info AS suggested_travel_arrival_station_info,"
                + " Arrivals.station_is_sellable AS suggested_travel_arrival_station_is_sellable,"
                + " Arrivals.station_latitude AS suggested_travel_arrival_station_latitude,"
                + " Arrivals.station_longitude AS suggested_travel_arrival_station_longitude,"
                + " Arrivals.station_name AS suggested_travel_arrival_station_name,"
                + " Arrivals.station_parent_name AS suggested_travel_arrival_station_parent_name,"
                + " Arrivals.station_parent_slug AS suggested_travel_arrival_station_parent_slug,"
                + " Arrivals.station_slug AS suggested_travel_arrival_station_slug,"
                + " Departures.station_info AS suggested_travel_departure_station_info,"
                + " Departures.station_is_sellable AS suggested_travel_departure_station_is_sellable,"
                + " Departures.station_latitude AS suggested_travel_departure_station_latitude,"
                + " Departures.station_longitude AS suggested_travel_departure_station_longitude,"
                + " Departures.station_name AS suggested_travel_departure_station_name,"
                + " Departures.station_parent_name AS suggested_travel_departure_station_parent_name,"
                + " Departures.station_parent_slug AS suggested_travel_departure_station_parent_slug,"
                + " Departures.station_slug AS suggested_travel_departure_station_slug"
                + " FROM SuggestedTravels"
                + " JOIN Stations AS Departures ON suggested_travel_departure_station_id = Departures.station_id"
                + " JOIN Stations AS Arrivals ON suggested_travel_arrival_station_id = Arrivals.station_id"
        );
    }

    /**
     * Create the TravellersView.
     * <p>The display name of a traveller is its first and last name when a PNR of one of its trips
     * belongs to a user of an organization, and its first name otherwise.</p>
     */
    private void createTravellersView(SQLiteDatabase db) {
        db.execSQL("DROP VIEW IF EXISTS TravellersView");

        // Subquery selecting the organization of the users owning the PNRs of the traveller's trips
        final String SUBQUERY_EMPLOYERS = "SELECT user_organization_id FROM PnrsView"
                + " LEFT JOIN Users ON user_id = pnr_user_id"
                + " LEFT JOIN Orders ON order_id = pnr_order_id"
                + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                + " JOIN Trips ON folder_id = trip_folder_id"
                + " WHERE trip_traveller_id = traveller_id";

        // The CASE tests only whether the employer subquery's value is non-NULL; a traveller with
        // no trips, or whose linked users carry no organization id, gets NULL there and shows just
        // the first name.
        db.execSQL("CREATE VIEW TravellersView AS SELECT "
                + "traveller_id, "
                + "traveller_first_name, "
                + "traveller_gender, "
                + "traveller_is_owned, "
                + "traveller_last_name, "
                + "traveller_passenger_id, "

                + "CASE"
                + " WHEN (" + SUBQUERY_EMPLOYERS + ") IS NOT NULL THEN traveller_first_name || ' ' || traveller_last_name"
                + " ELSE traveller_first_name"
                + " END AS traveller_display_name"

                + " FROM Travellers"
        );
    }

    // ************************************************************************
    // Helpers
    // ************************************************************************

    private String duplicateFlagColumn(String columnName, String clause) {
        // @formatter:off

        // Check whether the current PNR ('Pnrs') has a duplicate, i.e. another PNR ('DuplicatedPnrs')
        // with the same departure and arrival stations, the same departure day, and which reserves
        // services for travellers with the same first and last names.
        final String SUBQUERY_ORIGINAL_PNRS_HAVE_DUPLICATE = "" +
                "(" +
                "SELECT DuplicatedPnrs.pnr_id" +
                    " FROM Pnrs AS DuplicatedPnrs" +
                    " LEFT JOIN Inquiries AS DuplicatedInquiries ON pnr_inquiry_id = DuplicatedInquiries.inquiry_id" +
                    " JOIN Folders AS DuplicatedFolders ON DuplicatedPnrs.pnr_id = DuplicatedFolders.folder_pnr_id" +
                    " JOIN Trips AS DuplicatedTrips ON DuplicatedFolders.folder_id = DuplicatedTrips.trip_folder_id" +
                    " JOIN Travellers AS DuplicatedTravellers ON DuplicatedTrips.trip_traveller_id = DuplicatedTravellers.traveller_id" +
                    " JOIN Folders AS OriginalFolders ON Pnrs.pnr_id = OriginalFolders.folder_pnr_id" +
                    " JOIN Trips AS OriginalTrips ON OriginalFolders.folder_id = OriginalTrips.trip_folder_id" +
                    " JOIN Travellers AS OriginalTravellers ON OriginalTrips.trip_traveller_id = OriginalTravellers.traveller_id" +
                    " WHERE DuplicatedPnrs.pnr_id <> Pnrs.pnr_id" +
                    // A PNR that isn't linked to an inquiry is a candidate if it matches the given clause.
                    // A PNR that is linked to an inquiry is a candidate if its inquiry is still active.
                    " AND ((DuplicatedPnrs.pnr_inquiry_id IS NULL AND " + clause + ") OR (DuplicatedPnrs.pnr_inquiry_id IS NOT NULL AND DuplicatedInquiries.inquiry_status IN ('" +
                            Inquiry.InquiryStatus.ACCEPTED.getApiValue() + "','" +
                            Inquiry.InquiryStatus.PENDING.getApiValue() + "','" +
                            Inquiry.InquiryStatus.WAITING.getApiValue() + "'" +
                    "))) AND " +
                    // Ensure that the current PNR is not expired and that the duplicate is not marked
                    // as locally deleted.
                    "(Pnrs.pnr_ticket_expiration_date IS NULL OR Pnrs.pnr_ticket_expiration_date > (1000 * strftime('%s', 'now'))) AND " +
                    "DuplicatedPnrs.sync_deleted_locally = 0 AND " +
                    "DuplicatedFolders.folder_departure_station_id = OriginalFolders.folder_departure_station_id AND " +
                    "DuplicatedFolders.folder_arrival_station_id = OriginalFolders.folder_arrival_station_id AND " +
                    SqlHelper.toDate("DuplicatedFolders.folder_departure_date") + " = " + SqlHelper.toDate("OriginalFolders.folder_departure_date") + " AND " +
                    "DuplicatedTravellers.traveller_first_name = OriginalTravellers.traveller_first_name AND " +
                    "DuplicatedTravellers.traveller_last_name = OriginalTravellers.traveller_last_name" +
                " )";

        // @formatter:on
        return "CASE WHEN (pnr_is_selected != 1 OR pnr_is_paid = 1) THEN 0" +
                " WHEN " + SUBQUERY_ORIGINAL_PNRS_HAVE_DUPLICATE + " IS NOT NULL THEN 1" +
                " ELSE 0" +
                " END AS " + columnName;
    }

    /**
     * Returns the subquery computing the estimated arrival date of a folder: the latest arrival date
     * of its segments, including the real-time arrival delay of delayed segments.
     */
    private String estimatedArrivalDateQuery() {
        // @formatter:off
        return "SELECT MAX(segment_arrival_date + " +
              "CASE segment_real_time_disruption_type" +
                " WHEN '" + DisruptionType.toApiValue(DisruptionType.DELAY) + "' THEN " +
                  "IFNULL(segment_real_time_arrival_delay, 0)" +
                " ELSE 0" +
              " END)" +
            "FROM Folders AS FoldersTemp JOIN Trips ON FoldersTemp.folder_id = Trips.trip_folder_id" +
            " JOIN Segments ON Trips.trip_id = Segments.segment_trip_id" +
            " LEFT JOIN SegmentsRealTime ON Segments.segment_digest = SegmentsRealTime.segment_real_time_digest" +
            " WHERE FoldersTemp.folder_id = Folders.folder_id";
        // @formatter:on
    }

    /**
     * Returns a CASE expression aliased columName that callers splice into a SELECT over
     * Passengers; its subqueries read passenger_user_id from the outer row, so the fragment only
     * works in that context.
     */
    private String displayNameColumn(String firstNameColumn, String lastNameColumn, String columName) {
        // @formatter:off

        // A passenger has the full name displayed if it is linked to a user which belongs to an
        // organization. Otherwise, if its first name is shared by several passengers linked to
        // users, the first name is followed by the initial of the last name; else only the first
        // name is displayed.
        final String SUBQUERY_IS_USER_ID_UNIQUE = "(" +
                "SELECT user_organization_id" +
                " FROM Users" +
                " WHERE user_id = passenger_user_id" +
                ")";

        // Groups by the column passed in, so the normalized variant can count two names as shared
        // when only their normalized values match; rows with sync_deleted_locally = 1 and
        // passengers without a user are left out of the count.
        final String SUBQUERY_IS_FIRST_NAME_NOT_UNIQUE = "(" +
                "SELECT " + firstNameColumn +
                " FROM Passengers" +
                " WHERE passenger_user_id IS NOT NULL" +
                " AND sync_deleted_locally = 0" +
                " GROUP BY " + firstNameColumn +
                " HAVING COUNT(*) > 1" +
                ")";

        // Example: two user-linked passengers Ana Moreau and Ana Petit, whose users have no
        // organization, show "Ana M." and "Ana P."; an unlinked third "Ana" also gets an initial,
        // because the IN test checks only the first name; a lone "Leo" shows "Leo".
        return "CASE" +
                " WHEN " + SUBQUERY_IS_USER_ID_UNIQUE + " IS NOT NULL THEN " + firstNameColumn + " || ' ' || " + lastNameColumn +
                " WHEN " + firstNameColumn + " IN " + SUBQUERY_IS_FIRST_NAME_NOT_UNIQUE +
                " THEN " + firstNameColumn + " || ' ' || substr(" + lastNameColumn + ", 1, 1) || '.'" +
                " ELSE " + firstNameColumn +
                " END AS " + columName;

        // @formatter:on
    }

    /**
     * Builds the correlated subquery InquiriesView uses for its dates; the column name is spliced
     * in unquoted, so it must be a Pnrs column such as pnr_sort_date or
     * pnr_ticket_expiration_date.
     */
    private String minPnrDateSubquery(String column) {
        // Inquiries.inquiry_id refers to the outer row of InquiriesView, so this fragment is only
        // valid inside a query selecting FROM Inquiries without an alias; the alias InquiriesTemp
        // keeps the inner copy distinct.
        return "SELECT MIN(" + column + ")" +
                " FROM Inquiries AS InquiriesTemp" +
                " JOIN Pnrs ON Pnrs.pnr_inquiry_id = InquiriesTemp.inquiry_id" +
                " WHERE InquiriesTemp.inquiry_id = Inquiries.inquiry_id";
    }

    /**
     * Recreates the nine views on the stored database one after another; an exception from any
     * execSQL stops the sequence, leaving earlier views already recreated and later ones as they
     * were.
     */
    public void createViews() {
        createCardsView(database);
        createFoldersView(database);
        createInquiriesView(database);
        createPassengersView(database);
        createPnrsView(database);
        createSegmentsView(database);
        createSuggestedStationsView(database);
        createSuggestedTravelsView(database);
        // Runs last, after PnrsView, InquiriesView and FoldersView have been recreated, because
        // its employer subquery reads all three.
        createTravellersView(database);
    }
}
