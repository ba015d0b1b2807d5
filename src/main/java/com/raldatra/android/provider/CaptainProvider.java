/*
 * Maps content URIs of one authority onto tables, views and join chains of the local SQLite
 * database. URI_MATCHER turns each URI into a route code. query builds an SQLiteQueryBuilder per
 * code with a projection map, a table expression and a fixed WHERE, then hands it to
 * queryWithBuilderAndLimit, which applies count_limit and strict mode and registers the cursor on
 * the root content URI. insertInternal, updateInternal and deleteInternal first reject unknown
 * query parameters, then write through insertRow or through buildMatchQuery with SelectionBuilder,
 * and notify that same root URI when rows change. URIs marked for network sync turn deletes into
 * soft deletes through sync_deleted_locally, and turn user updates into bits in sync_updated_mask;
 * only a few single-id routes accept them.
 */
package com.raldatra.android.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.raldatra.android.content.ContentProviderBase;
import com.raldatra.android.content.ImmutableStringMap;
import com.raldatra.android.content.UriParameters;
import com.raldatra.android.database.CursorUtils2;
import com.raldatra.android.database.SelectionBuilder;
import com.raldatra.android.database.SqlHelper;
import com.raldatra.android.http.model.IdentificationDocument;
import com.raldatra.android.http.model.Inquiry;
import com.raldatra.android.http.model.Order;
import com.raldatra.android.http.model.PaymentSystem;
import com.raldatra.android.http.model.User;
import com.raldatra.android.metadata.IdentificationDocumentMetadata;
import com.raldatra.android.metadata.Metadata;
import com.raldatra.android.provider.ProviderContract.Addresses;
import com.raldatra.android.provider.ProviderContract.AfterSalesCharges;
import com.raldatra.android.provider.ProviderContract.Cards;
import com.raldatra.android.provider.ProviderContract.Conditions;
import com.raldatra.android.provider.ProviderContract.Coupons;
import com.raldatra.android.provider.ProviderContract.Cuis;
import com.raldatra.android.provider.ProviderContract.Exchanges;
import com.raldatra.android.provider.ProviderContract.Folders;
import com.raldatra.android.provider.ProviderContract.IdentificationDocuments;
import com.raldatra.android.provider.ProviderContract.Inquiries;
import com.raldatra.android.provider.ProviderContract.Orders;
import com.raldatra.android.provider.ProviderContract.Organizations;
import com.raldatra.android.provider.ProviderContract.Participants;
import com.raldatra.android.provider.ProviderContract.Passengers;
import com.raldatra.android.provider.ProviderContract.PaymentCards;
import com.raldatra.android.provider.ProviderContract.Pnrs;
import com.raldatra.android.provider.ProviderContract.Proofs;
import com.raldatra.android.provider.ProviderContract.Segments;
import com.raldatra.android.provider.ProviderContract.SegmentsRealTime;
import com.raldatra.android.provider.ProviderContract.Stations;
import com.raldatra.android.provider.ProviderContract.SuggestedStations;
import com.raldatra.android.provider.ProviderContract.SuggestedTravels;
import com.raldatra.android.provider.ProviderContract.Supervisors;
import com.raldatra.android.provider.ProviderContract.TravelDocuments;
import com.raldatra.android.provider.ProviderContract.TravelDocumentsSegments;
import com.raldatra.android.provider.ProviderContract.Travellers;
import com.raldatra.android.provider.ProviderContract.Trips;
import com.raldatra.android.provider.ProviderContract.Users;
import com.raldatra.android.util.LazyValue;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.SetUtils;
import com.raldatra.android.util.stream.Collectors;
import com.raldatra.android.util.stream.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Content provider for the application's local database.
 */
public class CaptainProvider extends ContentProviderBase {

    /**
     * Log tag for the debug lines written by applyBatch, deleteInternal, insertInternal,
     * updateInternal and query. The simple class name is passed through Logger.truncateTag first.
     */
    private static final String TAG = Logger.truncateTag(CaptainProvider.class.getSimpleName());

    /**
     * MIME type prefixes used by getType. The directory form is returned for every collection, raw
     * table or nested listing, and the item form for URIs that name one row. For example,
     * TYPE_DIR_BASE plus "addresses" yields vnd.android.cursor.dir/vnd.raldatra.addresses.
     */
    private static final String TYPE_DIR_BASE = "vnd.android.cursor.dir/vnd.raldatra.";
    private static final String TYPE_ITEM_BASE = "vnd.android.cursor.item/vnd.raldatra.";

    /**
     * Route codes returned by URI_MATCHER and switched on by buildMatchQuery, insertInternal,
     * deleteInternal, updateInternal, getType, query and shouldNotifyDescendants. Most resources
     * use a block of one hundred: the base value for the collection, one more for a single id, and
     * the next values for raw or nested listings. Only distinctness matters, because a switch with
     * two equal case labels would not compile.
     */
    private static final int ADDRESSES = 100;
    private static final int ADDRESSES_ID = 101;
    private static final int ADDRESSES_RAW = 102;
    private static final int AFTER_SALES_CHARGES = 200;
    private static final int AFTER_SALES_CHARGES_ID = 201;
    private static final int AFTER_SALES_CHARGES_RAW = 202;
    private static final int CARDS = 300;
    private static final int CARDS_ID = 301;
    private static final int CARDS_RAW = 302;
    private static final int CONDITIONS = 400;
    private static final int CONDITIONS_ID = 401;
    private static final int CONDITIONS_RAW = 402;
    private static final int COUPONS = 500;
    private static final int COUPONS_ID = 501;
    private static final int COUPONS_RAW = 502;
    private static final int CUIS = 600;
    private static final int CUIS_ID = 601;
    private static final int CUIS_RAW = 602;
    private static final int EXCHANGES = 700;
    private static final int EXCHANGES_ID = 701;
    private static final int FOLDERS = 800;
    private static final int FOLDERS_ID = 801;
    private static final int FOLDERS_RAW = 802;
    private static final int IDENTIFICATION_DOCUMENTS = 900;
    private static final int IDENTIFICATION_DOCUMENTS_ID = 901;
    private static final int IDENTIFICATION_DOCUMENTS_RAW = 902;
    private static final int INQUIRIES = 1000;
    private static final int INQUIRIES_ID = 1001;
    private static final int INQUIRIES_RAW = 1002;
    /**
     * The order block has two nested listings. ORDERS_SEGMENTS takes an order id from the path,
     * while ORDERS_SEGMENTS_TICKETS lists the segments of every paid PNR that has an order.
     */
    private static final int ORDERS = 1100;
    private static final int ORDERS_ID = 1101;
    private static final int ORDERS_SEGMENTS = 1102;
    private static final int ORDERS_RAW = 1103;
    private static final int ORDERS_SEGMENTS_TICKETS = 1104;
    private static final int PARTICIPANTS = 1200;
    private static final int PARTICIPANTS_ID = 1201;
    private static final int PARTICIPANTS_RAW = 1202;
    /**
     * PASSENGERS_CARDS lists one passenger's cards, filtered by the owner's known card references.
     * PASSENGERS_CARDS_RAW joins the raw Cards and Passengers tables with no filter.
     */
    private static final int PASSENGERS = 1300;
    private static final int PASSENGERS_ID = 1301;
    private static final int PASSENGERS_CARDS = 1302;
    private static final int PASSENGERS_RAW = 1303;
    private static final int PASSENGERS_CARDS_RAW = 1304;
    private static final int PAYMENT_CARDS = 1400;
    private static final int PAYMENT_CARDS_ID = 1401;
    private static final int PAYMENT_CARDS_RAW = 1402;
    /**
     * The PNR_ codes list rows reached from one PNR id (folders, segments, trips, travel
     * documents) through the join chain that query builds for them.
     */
    private static final int PNRS = 1500;
    private static final int PNRS_ID = 1501;
    private static final int PNR_FOLDERS = 1502;
    private static final int PNR_SEGMENTS = 1503;
    private static final int PNR_TRIPS = 1504;
    private static final int PNR_TRAVEL_DOCUMENTS = 1505;
    private static final int PNRS_RAW = 1506;
    private static final int PROOFS = 1600;
    private static final int PROOFS_ID = 1601;
    private static final int PROOFS_RAW = 1602;
    private static final int SEGMENTS = 1700;
    private static final int SEGMENTS_ID = 1701;
    private static final int SEGMENTS_RAW = 1702;
    private static final int SEGMENTS_REAL_TIME = 1800;
    private static final int SEGMENTS_REAL_TIME_RAW = 1801;
    private static final int STATIONS = 1900;
    private static final int STATIONS_ID = 1901;
    private static final int STATIONS_RAW = 1902;
    private static final int SUGGESTED_STATIONS = 2000;
    private static final int SUGGESTED_STATIONS_ID = 2001;
    private static final int SUGGESTED_STATIONS_RAW = 2002;
    private static final int SUGGESTED_TRAVELS = 2100;
    private static final int SUGGESTED_TRAVELS_ID = 2101;
    private static final int SUGGESTED_TRAVELS_RAW = 2102;
    private static final int SUPERVISORS = 2200;
    private static final int SUPERVISORS_ID = 2201;
    private static final int SUPERVISORS_RAW = 2202;
    private static final int TRAVEL_DOCUMENTS = 2300;
    private static final int TRAVEL_DOCUMENTS_ID = 2301;
    private static final int TRAVEL_DOCUMENTS_RAW = 2302;
    private static final int TRAVEL_DOCUMENTS_SEGMENTS = 2400;
    private static final int TRAVEL_DOCUMENTS_SEGMENTS_ID = 2401;
    private static final int TRAVEL_DOCUMENTS_SEGMENTS_RAW = 2402;
    private static final int TRAVELLERS = 2500;
    private static final int TRAVELLERS_ID = 2501;
    private static final int TRAVELLERS_RAW = 2503;
    private static final int TRIPS = 2600;
    private static final int TRIPS_ID = 2601;
    /**
     * Its last path segment is an inquiry id, not a trip id; query reads it with
     * Trips.idSegmentFromUri.
     */
    private static final int TRIP_INQUIRY_SEGMENT = 2602;
    private static final int TRIPS_RAW = 2603;
    /**
     * The USER_ codes below all carry the user id as the second path segment. buildMatchQuery and
     * insertInternal have no case for them, so insert, update and delete on these URIs throw; only
     * query serves them.
     */
    private static final int USERS = 2700;
    private static final int USERS_ID = 2701;
    private static final int USER_AFTER_SALES_CHARGES = 2702;
    private static final int USER_COUPONS = 2703;
    private static final int USER_FOLDERS_ALARMABLE = 2704;
    private static final int USER_FOLDERS_WAITING_INQUIRY = 2705;
    private static final int USER_IDENTIFICATION_DOCUMENTS = 2706;
    private static final int USER_PASSENGERS = 2707;
    private static final int USER_PASSENGERS_WITH_CARDS = 2708;
    private static final int USER_PASSENGERS_WITH_IDENTIFICATION_DOCUMENTS = 2709;
    private static final int USER_PAYMENT_CARDS = 2710;
    private static final int USER_SEGMENTS_ALARMABLE = 2711;
    private static final int USER_SEGMENTS_WAITING_INQUIRY = 1712;
    private static final int USER_SEGMENTS_BOOKABLE = 1713;
    private static final int USER_SEGMENTS_TICKETS = 2614;
    private static final int USER_SEGMENTS_OWN_TICKETS = 2615;
    private static final int USER_SUGGESTED_STATIONS = 2716;
    private static final int USER_SUGGESTED_TRAVELS = 2717;
    private static final int USERS_RAW = 2718;
    private static final int ORGANIZATIONS = 2800;
    private static final int ORGANIZATIONS_ID = 2801;
    private static final int ORGANIZATIONS_RAW = 2802;

    /**
     * Built on the first get() and reused by every later match. The matcher is a tree of path
     * segments. At each level it takes the first child that was added and fits, literal or '*',
     * and it never backs up, so a literal segment must be registered before a sibling wildcard.
     */
    private static final LazyValue<UriMatcher> URI_MATCHER = new LazyValue<UriMatcher>() {

        @Override
        protected UriMatcher compute() {
            UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
            // All routes hang off the authority held in ProviderContract.baseSegment; a URI with
            // any other authority returns NO_MATCH.
            String authority = ProviderContract.baseSegment;

            matcher.addURI(authority, "addresses", ADDRESSES);
            matcher.addURI(authority, "addresses/raw", ADDRESSES_RAW);
            matcher.addURI(authority, "addresses/*", ADDRESSES_ID);
            matcher.addURI(authority, "organizations", ORGANIZATIONS);
            matcher.addURI(authority, "organizations/raw", ORGANIZATIONS_RAW);
            matcher.addURI(authority, "organizations/*", ORGANIZATIONS_ID);
            matcher.addURI(authority, "after_sales_charges", AFTER_SALES_CHARGES);
            matcher.addURI(authority, "after_sales_charges/raw", AFTER_SALES_CHARGES_RAW);
            matcher.addURI(authority, "after_sales_charges/*", AFTER_SALES_CHARGES_ID);
            matcher.addURI(authority, "cards", CARDS);
            matcher.addURI(authority, "cards/raw", CARDS_RAW);
            matcher.addURI(authority, "cards/*", CARDS_ID);
            matcher.addURI(authority, "conditions", CONDITIONS);
            matcher.addURI(authority, "conditions/raw", CONDITIONS_RAW);
            matcher.addURI(authority, "conditions/*", CONDITIONS_ID);
            matcher.addURI(authority, "coupons", COUPONS);
            matcher.addURI(authority, "coupons/raw", COUPONS_RAW);
            matcher.addURI(authority, "coupons/*", COUPONS_ID);
            matcher.addURI(authority, "cuis", CUIS);
            matcher.addURI(authority, "cuis/raw", CUIS_RAW);
            matcher.addURI(authority, "cuis/*", CUIS_ID);
            matcher.addURI(authority, "exchanges", EXCHANGES);
            // Exchanges have no raw route, so "exchanges/raw" matches EXCHANGES_ID with the id
            // "raw".
            matcher.addURI(authority, "exchanges/*", EXCHANGES_ID);
            matcher.addURI(authority, "folders", FOLDERS);
            matcher.addURI(authority, "folders/raw", FOLDERS_RAW);
            matcher.addURI(authority, "folders/*", FOLDERS_ID);
            matcher.addURI(authority, "identification_documents", IDENTIFICATION_DOCUMENTS);
            matcher.addURI(authority, "identification_documents/raw", IDENTIFICATION_DOCUMENTS_RAW);
            matcher.addURI(authority, "identification_documents/*", IDENTIFICATION_DOCUMENTS_ID);
            matcher.addURI(authority, "inquiries", INQUIRIES);
            matcher.addURI(authority, "inquiries/raw", INQUIRIES_RAW);
            matcher.addURI(authority, "inquiries/*", INQUIRIES_ID);
            matcher.addURI(authority, "orders", ORDERS);
            matcher.addURI(authority, "orders/raw", ORDERS_RAW);
            matcher.addURI(authority, "orders/segments/tickets", ORDERS_SEGMENTS_TICKETS);
            matcher.addURI(authority, "orders/*", ORDERS_ID);
            // The order id is the second segment. This route is reached for any id other than
            // "raw" or "segments", which the literal children above claim first.
            matcher.addURI(authority, "orders/*/segments", ORDERS_SEGMENTS);
            matcher.addURI(authority, "participants", PARTICIPANTS);
            matcher.addURI(authority, "participants/raw", PARTICIPANTS_RAW);
            matcher.addURI(authority, "participants/*", PARTICIPANTS_ID);
            matcher.addURI(authority, "passengers", PASSENGERS);
            matcher.addURI(authority, "passengers/raw", PASSENGERS_RAW);
            matcher.addURI(authority, "passengers/cards/raw", PASSENGERS_CARDS_RAW);
            matcher.addURI(authority, "passengers/*", PASSENGERS_ID);
            matcher.addURI(authority, "passengers/*/cards", PASSENGERS_CARDS);
            matcher.addURI(authority, "payment_cards", PAYMENT_CARDS);
            matcher.addURI(authority, "payment_cards/raw", PAYMENT_CARDS_RAW);
            matcher.addURI(authority, "payment_cards/*", PAYMENT_CARDS_ID);
            matcher.addURI(authority, "pnrs", PNRS);
            matcher.addURI(authority, "pnrs/raw", PNRS_RAW);
            matcher.addURI(authority, "pnrs/*", PNRS_ID);
            // Nested PNR listings take the PNR id as the second segment and a fixed collection
            // name as the third.
            matcher.addURI(authority, "pnrs/*/folders", PNR_FOLDERS);
            matcher.addURI(authority, "pnrs/*/segments", PNR_SEGMENTS);
            matcher.addURI(authority, "pnrs/*/trips", PNR_TRIPS);
            matcher.addURI(authority, "pnrs/*/travel_documents", PNR_TRAVEL_DOCUMENTS);
            matcher.addURI(authority, "proofs", PROOFS);
            matcher.addURI(authority, "proofs/raw", PROOFS_RAW);
            matcher.addURI(authority, "proofs/*", PROOFS_ID);
            matcher.addURI(authority, "segments", SEGMENTS);
            matcher.addURI(authority, "segments/raw", SEGMENTS_RAW);
            matcher.addURI(authority, "segments/*", SEGMENTS_ID);
            // Real-time segments have no id route; insertInternal returns the fixed collection URI
            // for them.
            matcher.addURI(authority, "segments_real_time", SEGMENTS_REAL_TIME);
            matcher.addURI(authority, "segments_real_time/raw", SEGMENTS_REAL_TIME_RAW);
            matcher.addURI(authority, "stations", STATIONS);
            matcher.addURI(authority, "stations/raw", STATIONS_RAW);
            matcher.addURI(authority, "stations/*", STATIONS_ID);
            matcher.addURI(authority, "suggested_stations", SUGGESTED_STATIONS);
            matcher.addURI(authority, "suggested_stations/raw", SUGGESTED_STATIONS_RAW);
            matcher.addURI(authority, "suggested_stations/*", SUGGESTED_STATIONS_ID);
            matcher.addURI(authority, "suggested_travels", SUGGESTED_TRAVELS);
            matcher.addURI(authority, "suggested_travels/raw", SUGGESTED_TRAVELS_RAW);
            matcher.addURI(authority, "suggested_travels/*", SUGGESTED_TRAVELS_ID);
            matcher.addURI(authority, "supervisors", SUPERVISORS);
            matcher.addURI(authority, "supervisors/raw", SUPERVISORS_RAW);
            matcher.addURI(authority, "supervisors/*", SUPERVISORS_ID);
            matcher.addURI(authority, "travel_documents", TRAVEL_DOCUMENTS);
            matcher.addURI(authority, "travel_documents/raw", TRAVEL_DOCUMENTS_RAW);
            matcher.addURI(authority, "travel_documents/*", TRAVEL_DOCUMENTS_ID);
            matcher.addURI(authority, "travel_documents_segments", TRAVEL_DOCUMENTS_SEGMENTS);
            matcher.addURI(authority, "travel_documents_segments/raw", TRAVEL_DOCUMENTS_SEGMENTS_RAW);
            // Link rows are addressed by two ids, the travel document id followed by the segment
            // id. buildMatchQuery reads them with idFromUri and segmentIdFromUri.
            matcher.addURI(authority, "travel_documents_segments/*/*", TRAVEL_DOCUMENTS_SEGMENTS_ID);
            matcher.addURI(authority, "travellers", TRAVELLERS);
            matcher.addURI(authority, "travellers/raw", TRAVELLERS_RAW);
            matcher.addURI(authority, "travellers/*", TRAVELLERS_ID);
            matcher.addURI(authority, "trips", TRIPS);
            matcher.addURI(authority, "trips/inquiries/*", TRIP_INQUIRY_SEGMENT);
            matcher.addURI(authority, "trips/raw", TRIPS_RAW);
            matcher.addURI(authority, "trips/*", TRIPS_ID);
            matcher.addURI(authority, "users", USERS);
            matcher.addURI(authority, "users/raw", USERS_RAW);
            matcher.addURI(authority, "users/*", USERS_ID);
            matcher.addURI(authority, "users/*/after_sales_charges", USER_AFTER_SALES_CHARGES);
            matcher.addURI(authority, "users/*/coupons", USER_COUPONS);
            matcher.addURI(authority, "users/*/folders/alarmable", USER_FOLDERS_ALARMABLE);
            matcher.addURI(authority, "users/*/folders/inquiries/waiting", USER_FOLDERS_WAITING_INQUIRY);
            matcher.addURI(authority, "users/*/identification_documents", USER_IDENTIFICATION_DOCUMENTS);
            matcher.addURI(authority, "users/*/passengers", USER_PASSENGERS);
            matcher.addURI(authority, "users/*/passengers/with_cards", USER_PASSENGERS_WITH_CARDS);
            matcher.addURI(authority, "users/*/passengers/with_identification_documents", USER_PASSENGERS_WITH_IDENTIFICATION_DOCUMENTS);
            matcher.addURI(authority, "users/*/payment_cards", USER_PAYMENT_CARDS);
            matcher.addURI(authority, "users/*/segments/alarmable", USER_SEGMENTS_ALARMABLE);
            matcher.addURI(authority, "users/*/segments/inquiries/waiting", USER_SEGMENTS_WAITING_INQUIRY);
            matcher.addURI(authority, "users/*/segments/options", USER_SEGMENTS_BOOKABLE);
            matcher.addURI(authority, "users/*/segments/tickets", USER_SEGMENTS_TICKETS);
            matcher.addURI(authority, "users/*/segments/tickets/user_owned", USER_SEGMENTS_OWN_TICKETS);
            matcher.addURI(authority, "users/*/suggested_stations", USER_SUGGESTED_STATIONS);
            matcher.addURI(authority, "users/*/suggested_travels", USER_SUGGESTED_TRAVELS);

            return matcher;
        }
    };

    /**
     * Query parameter names accepted by checkQueryParameters. insert, update, delete and query
     * throw IllegalArgumentException for any other name, so a new parameter must be added here
     * before callers send it. count_limit is read in queryWithBuilderAndLimit.
     */
    private static final Set<String> ALLOWED_URI_PARAMETERS = SetUtils.newHashSet(new String[] {
        "count_limit",
        "is_caller_sync_adapter",
        "need_sync_to_network"});

    /**
     * One-column projection read by queryIntValue, which takes c.getInt(0). sync_updated_mask must
     * stay the first entry.
     */
    private interface SyncColumns {
        String[] columns = {
            "sync_updated_mask",
        };
    }

    private static final ImmutableStringMap spareProjection1 = null;
    private static final ImmutableStringMap spareProjection2 = null;
    private static final ImmutableStringMap spareProjection3 = null;
    private static final ImmutableStringMap spareProjection4 = null;
    private static final ImmutableStringMap spareProjection5 = null;
    private static final ImmutableStringMap spareProjection6 = null;
    private static final ImmutableStringMap spareProjection7 = null;
    private static final ImmutableStringMap spareProjection8 = null;
    private static final ImmutableStringMap spareProjection9 = null;
    private static final ImmutableStringMap spareProjection10 = null;
    private static final ImmutableStringMap spareProjection11 = null;
    private static final ImmutableStringMap spareProjection12 = null;
    private static final ImmutableStringMap spareProjection13 = null;
    private static final ImmutableStringMap spareProjection14 = null;
    private static final ImmutableStringMap spareProjection15 = null;
    private static final ImmutableStringMap spareProjection16 = null;
    private static final ImmutableStringMap spareProjection17 = null;
    private static final ImmutableStringMap spareProjection18 = null;
    private static final ImmutableStringMap spareProjection19 = null;
    private static final ImmutableStringMap spareProjection20 = null;
    private static final ImmutableStringMap spareProjection21 = null;
    private static final ImmutableStringMap spareProjection22 = null;
    private static final ImmutableStringMap spareProjection23 = null;
    private static final ImmutableStringMap spareProjection24 = null;
    private static final ImmutableStringMap spareProjection25 = null;
    private static final ImmutableStringMap spareProjection26 = null;
    private static final ImmutableStringMap spareProjection27 = null;
    private static final ImmutableStringMap spareProjection28 = null;
    private static final ImmutableStringMap spareProjection29 = null;
    private static final ImmutableStringMap spareProjection30 = null;
    private static final ImmutableStringMap spareProjection31 = null;
    private static final ImmutableStringMap spareProjection32 = null;
    private static final ImmutableStringMap spareProjection33 = null;
    private static final ImmutableStringMap spareProjection34 = null;
    private static final ImmutableStringMap spareProjection35 = null;
    private static final ImmutableStringMap spareProjection36 = null;
    private static final ImmutableStringMap spareProjection37 = null;
    /**
     * Projection maps passed to SQLiteQueryBuilder.setProjectionMap in query and in the two user
     * lookups. Several routes share one map: ordersSegmentsProjection serves every segment listing
     * and pnrsWithFoldersProjection every folder listing, so changing one map changes all of those
     * routes.
     */
    private static final ImmutableStringMap cardsProjection = null;
    private static final ImmutableStringMap addressesProjection = null;
    private static final ImmutableStringMap afterSalesChargesProjection = null;
    private static final ImmutableStringMap afterSalesChargesRawProjection = null;
    private static final ImmutableStringMap cardsRawProjection = null;
    private static final ImmutableStringMap conditionsProjection = null;
    private static final ImmutableStringMap couponsProjection = null;
    private static final ImmutableStringMap couponsRawProjection = null;

    private static final ImmutableStringMap cuisProjection = null;

    private static final ImmutableStringMap exchangesProjection = null;

    private static final ImmutableStringMap pnrsWithFoldersProjection = null;

    private static final ImmutableStringMap foldersRawProjection = null;

    private static final ImmutableStringMap identificationDocumentsProjection = null;

    private static final ImmutableStringMap identificationDocumentsRawProjection = null;

    private static final ImmutableStringMap inquiriesProjection = null;

    private static final ImmutableStringMap inquiriesRawProjection = null;
    private static final ImmutableStringMap ordersProjection = null;
    private static final ImmutableStringMap organizationsProjection = null;
    private static final ImmutableStringMap participantsProjection = null;
    private static final ImmutableStringMap passengersProjection = null;
    private static final ImmutableStringMap passengersWithCardsProjection = null;
    private static final ImmutableStringMap passengersWithIdentificationDocumentsProjection = null;
    private static final ImmutableStringMap passengersRawProjection = null;
    private static final ImmutableStringMap cardsPassengersProjection = null;
    private static final ImmutableStringMap paymentCardsProjection = null;
    private static final ImmutableStringMap paymentCardsRawProjection = null;
    private static final ImmutableStringMap pnrsProjection = null;
    private static final ImmutableStringMap pnrsRawProjection = null;
    private static final ImmutableStringMap proofsProjection = null;
    private static final ImmutableStringMap ordersSegmentsProjection = null;
    private static final ImmutableStringMap segmentsRawProjection = null;
    private static final ImmutableStringMap segmentsRealTimeProjection = null;
    private static final ImmutableStringMap stationsProjection = null;
    private static final ImmutableStringMap suggestedStationsProjection = null;
    private static final ImmutableStringMap suggestedStationsRawProjection = null;
    private static final ImmutableStringMap suggestedTravelsProjection = null;
    private static final ImmutableStringMap suggestedTravelsRawProjection = null;
    private static final ImmutableStringMap supervisorsProjection = null;
    private static final ImmutableStringMap supervisorsRawProjection = null;
    private static final ImmutableStringMap travelDocumentsProjection = null;
    private static final ImmutableStringMap travelDocumentsRawProjection = null;
    private static final ImmutableStringMap pnrTravelDocumentsProjection = null;
    private static final ImmutableStringMap travelDocumentsSegmentsRawProjection = null;
    private static final ImmutableStringMap travellersProjection = null;
    private static final ImmutableStringMap travellersRawProjection = null;
    private static final ImmutableStringMap pnrTripsProjection = null;
    private static final ImmutableStringMap tripsRawProjection = null;
    private static final ImmutableStringMap usersProjection = null;
    /**
     * Reservation systems treated as supported. USER_SEGMENTS_BOOKABLE keeps only PNRs whose
     * pnr_reservation_system is in this list, and inquiriesSubquery drops inquiries of PNRs whose
     * system is outside it. Both convert the entries with PaymentSystem.TO_RAW_FUNCTION, so adding
     * or removing an entry changes both listings at once.
     */
    private static final List<PaymentSystem> reservationSystems = Arrays.asList(PaymentSystem.BENERAIL,
        PaymentSystem.BUSBUD,
        PaymentSystem.DB, PaymentSystem.HKX, PaymentSystem.IDTGV,
        PaymentSystem.NTV, PaymentSystem.OCEBO, PaymentSystem.OUIGO,
        PaymentSystem.RENFE, PaymentSystem.SNCF, PaymentSystem.TRENITALIA,
        PaymentSystem.WESTBAHN, PaymentSystem.PAO_OUIGO,
        PaymentSystem.PAO_SNCF, PaymentSystem.LEO_EXPRESS,
        PaymentSystem.CITY_AIRPORT_TRAIN, PaymentSystem.OBB,
        PaymentSystem.CFF, PaymentSystem.DISTRIBUSION,
        PaymentSystem.ILSA);

    // Cards with no reference or a reference known for the user, optionally without locally deleted ones.
    private static String cardsSubquery(Context context, User user, boolean excludeWrong, boolean includeDeleted) {
        // Known references come from Metadata for this user. user is whatever findUser or
        // findPassengerUser returned, which is null when that lookup found no row.
        List<String> refs = Metadata.getInstance(context).getCardReferences(user);
        String fix;
        // With excludeWrong the filter also admits the single literal reference below, besides
        // NULL and the user's known references. Both callers in query pass true.
        if (excludeWrong) {
            fix = SqlHelper.or("card_reference ISNULL", SqlHelper.inClause("card_reference", refs), "card_reference = 'SNCF.CarteAgentDeVoyages'");
        } else {
            fix = SqlHelper.or("card_reference ISNULL", SqlHelper.inClause("card_reference", refs));
        }
        // Unless includeDeleted is set, cards flagged as locally deleted are dropped. NULL counts
        // as not deleted here, so a card with no flag stays. Both callers pass false.
        String base = includeDeleted ? "(SELECT * FROM CardsView WHERE " + fix : "(SELECT * FROM CardsView WHERE " + SqlHelper.and(fix,
            SqlHelper.or("CardsView.sync_deleted_locally ISNULL", "CardsView.sync_deleted_locally = 0"));

        // The closing parenthesis ends the SELECT, and the alias reuses the view name so that
        // joins and projection maps referring to CardsView columns keep working. The result has
        // the shape (SELECT * FROM CardsView WHERE <filter>) AS CardsView.
        return base + ") AS CardsView";
    }

    /**
     * Builds a replacement for IdentificationDocuments in a FROM clause. It keeps rows with no
     * type or with a type that IdentificationDocumentMetadata lists for the user flag, and aliases
     * the result back to IdentificationDocuments so outer joins keep their column references.
     */
    private static String identificationDocumentsSubquery(Context context, boolean user, boolean type) {
        IdentificationDocumentMetadata metadata = IdentificationDocumentMetadata.getInstance(context);
        // Types are mapped to their raw stored strings so they can be compared against
        // identification_document_type in an IN clause.
        List<String> rawTypes =
            Stream.of(metadata.getIdentificationDocumentTypes(user)).map(IdentificationDocument.IdentificationDocumentType.TO_RAW_FUNCTION).collect(Collectors.toList());
        String fix =
            "(SELECT * FROM IdentificationDocuments WHERE " + SqlHelper.or("identification_document_type ISNULL", SqlHelper.inClause("identification_document_type", rawTypes)) + ")";

        return fix + " AS IdentificationDocuments";
    }

    // Waiting, non-expired inquiries, except those of PNRs whose reservation system is not in the list.
    private static String inquiriesSubquery() {
        // Raw strings of the supported reservation systems, used in the NOT IN test below.
        List<String> values = Stream.of(reservationSystems).map(PaymentSystem.TO_RAW_FUNCTION).collect(Collectors.toList());
        // Inquiry ids of PNRs whose reservation system is outside the supported list. The
        // pnr_inquiry_id NOTNULL test matters: if this subquery returned a NULL, inquiry_id NOT IN
        // (...) would be NULL for every row and the outer query would return nothing. A PNR with a
        // NULL reservation system also fails NOT IN, so its inquiry is not excluded.
        String paymentSystemsClause =
            "SELECT pnr_inquiry_id FROM Pnrs " + "WHERE " + SqlHelper.and("pnr_inquiry_id NOTNULL", SqlHelper.notInClause("pnr_reservation_system", values));

        // Keeps only inquiries with the WAITING status value that expire after now. Expiration
        // dates are compared in milliseconds, so the seconds from strftime('%s','now') are
        // multiplied by 1000; for example, a now of 1,700,000,000 s is compared as
        // 1,700,000,000,000.
        String inquiryClause =
            "( SELECT * FROM InquiriesView WHERE "
                + SqlHelper.and(
                "inquiry_id NOT IN ( " + paymentSystemsClause + " )",
                "inquiry_status = '" + Inquiry.InquiryStatus.WAITING.getApiValue() + "'",
                "inquiry_expiration_date > (1000 * strftime('%s', 'now'))")
                + " )";

        // Returned without an alias; callers join it as a table expression and use bare column
        // names such as inquiry_id.
        return inquiryClause;
    }

    /**
     * Resolves the table and id clause for update and delete. Only collection and single-id routes
     * are handled, plus SEGMENTS_REAL_TIME. Raw, nested and user-scoped URIs fall through to
     * UnknownUriException, which deleteRows and updateRows rewrap in a RuntimeException.
     */
    private SelectionBuilder buildMatchQuery(Uri uri) {
        // A fresh builder per call. The id from the URI is bound as a ? argument rather than
        // escaped into the text, and the caller's own selection is added afterwards by deleteRows
        // or updateRows.
        SelectionBuilder builder = new SelectionBuilder();
        final int match = URI_MATCHER.get().match(uri);
        switch (match) {
            case ADDRESSES: {
                builder.setTable("Addresses");
                return builder;
            }
            case ADDRESSES_ID: {
                builder.setTable("Addresses").where("address_id = ?", Addresses.idFromUri(uri));
                return builder;
            }
            case AFTER_SALES_CHARGES: {
                builder.setTable("AfterSalesCharges");
                return builder;
            }
            case AFTER_SALES_CHARGES_ID: {
                builder.setTable("AfterSalesCharges").where("after_sales_charge_id = ?", AfterSalesCharges.idFromUri(uri));
                return builder;
            }
            case CARDS: {
                builder.setTable("Cards");
                return builder;
            }
            case CARDS_ID: {
                builder.setTable("Cards").where("card_id = ?", Cards.idFromUri(uri));
                return builder;
            }
            case CONDITIONS: {
                builder.setTable("Conditions");
                return builder;
            }
            case CONDITIONS_ID: {
                builder.setTable("Conditions").where("condition_id = ?", Conditions.idFromUri(uri));
                return builder;
            }
            case COUPONS: {
                builder.setTable("Coupons");
                return builder;
            }
            case COUPONS_ID: {
                builder.setTable("Coupons").where("coupon_id = ?", Coupons.idFromUri(uri));
                return builder;
            }
            case CUIS: {
                builder.setTable("Cuis");
                return builder;
            }
            case CUIS_ID: {
                builder.setTable("Cuis").where("cui_id = ?", Cuis.idFromUri(uri));
                return builder;
            }
            case EXCHANGES: {
                builder.setTable("Exchanges");
                return builder;
            }
            case EXCHANGES_ID: {
                builder.setTable("Exchanges").where("exchange_id = ?", Exchanges.idFromUri(uri));
                return builder;
            }
            case FOLDERS: {
                builder.setTable("Folders");
                return builder;
            }
            case FOLDERS_ID: {
                builder.setTable("Folders").where("folder_id = ?", Folders.idFromUri(uri));
                return builder;
            }
            case IDENTIFICATION_DOCUMENTS: {
                builder.setTable("IdentificationDocuments");
                return builder;
            }
            case IDENTIFICATION_DOCUMENTS_ID: {
                builder.setTable("IdentificationDocuments").where("identification_document_id = ?", IdentificationDocuments.idFromUri(uri));
                return builder;
            }
            case INQUIRIES: {
                builder.setTable("Inquiries");
                return builder;
            }
            case INQUIRIES_ID: {
                builder.setTable("Inquiries").where("inquiry_id = ?", Inquiries.idFromUri(uri));
                return builder;
            }
            case ORDERS: {
                builder.setTable("Orders");
                return builder;
            }
            case ORDERS_ID: {
                builder.setTable("Orders").where("order_id = ?", Orders.idFromUri(uri));
                return builder;
            }
            case PARTICIPANTS: {
                builder.setTable("Participants");
                return builder;
            }
            case PARTICIPANTS_ID: {
                builder.setTable("Participants").where("participant_id = ?", Participants.idFromUri(uri));
                return builder;
            }
            case PASSENGERS: {
                builder.setTable("Passengers");
                return builder;
            }
            case PASSENGERS_ID: {
                builder.setTable("Passengers").where("passenger_id = ?", Passengers.idFromUri(uri));
                return builder;
            }
            case PAYMENT_CARDS: {
                builder.setTable("PaymentCards");
                return builder;
            }
            case PAYMENT_CARDS_ID: {
                builder.setTable("PaymentCards").where("payment_card_id = ?", PaymentCards.idFromUri(uri));
                return builder;
            }
            case PNRS: {
                builder.setTable("Pnrs");
                return builder;
            }
            case PNRS_ID: {
                builder.setTable("Pnrs").where("pnr_id = ?", Pnrs.idFromUri(uri));
                return builder;
            }
            case PROOFS: {
                builder.setTable("Proofs");
                return builder;
            }
            case PROOFS_ID: {
                builder.setTable("Proofs").where("proof_id = ?", Proofs.idFromUri(uri));
                return builder;
            }
            case SEGMENTS: {
                builder.setTable("Segments");
                return builder;
            }
            case SEGMENTS_ID: {
                builder.setTable("Segments").where("segment_id = ?", Segments.idFromUri(uri));
                return builder;
            }
            // SegmentsRealTime has no id route, so updates and deletes on it act on the caller's
            // selection over the whole table.
            case SEGMENTS_REAL_TIME: {
                builder.setTable("SegmentsRealTime");
                return builder;
            }
            case STATIONS: {
                builder.setTable("Stations");
                return builder;
            }
            case STATIONS_ID: {
                builder.setTable("Stations").where("station_id = ?", Stations.idFromUri(uri));
                return builder;
            }
            case SUGGESTED_STATIONS: {
                builder.setTable("SuggestedStations");
                return builder;
            }
            case SUGGESTED_STATIONS_ID: {
                // Suggested station ids are SQLite row ids, since insertInternal builds their URI
                // from the long that the insert returns. The id is therefore turned into a string
                // for the selection argument.
                builder.setTable("SuggestedStations").where("suggested_station_id = ?", String.valueOf(SuggestedStations.idFromUri(uri)));
                return builder;
            }
            case SUGGESTED_TRAVELS: {
                builder.setTable("SuggestedTravels");
                return builder;
            }
            case SUGGESTED_TRAVELS_ID: {
                // Same handling as suggested stations: the row id is passed as a string argument.
                builder.setTable("SuggestedTravels").where("suggested_travel_id = ?", String.valueOf(SuggestedTravels.idFromUri(uri)));
                return builder;
            }
            case SUPERVISORS: {
                builder.setTable("Supervisors");
                return builder;
            }
            case SUPERVISORS_ID: {
                builder.setTable("Supervisors").where("supervisor_id = ?", Supervisors.idFromUri(uri));
                return builder;
            }
            case TRAVEL_DOCUMENTS: {
                builder.setTable("TravelDocuments");
                return builder;
            }
            case TRAVEL_DOCUMENTS_ID: {
                builder.setTable("TravelDocuments").where("travel_document_id = ?", TravelDocuments.idFromUri(uri));
                return builder;
            }
            case TRAVEL_DOCUMENTS_SEGMENTS: {
                builder.setTable("TravelDocuments_Segments");
                return builder;
            }
            case TRAVEL_DOCUMENTS_SEGMENTS_ID: {
                // Both keys of the link row are required, and each where call adds one condition
                // with its own argument.
                builder.setTable("TravelDocuments_Segments").where("travel_document_segment_travel_document_id = ?", TravelDocumentsSegments.idFromUri(uri)).where("travel_document_segment_segment_id = ?", TravelDocumentsSegments.segmentIdFromUri(uri));
                return builder;
            }
            case TRAVELLERS: {
                builder.setTable("Travellers");
                return builder;
            }
            case TRAVELLERS_ID: {
                builder.setTable("Travellers").where("traveller_id = ?", Travellers.idFromUri(uri));
                return builder;
            }
            case TRIPS: {
                builder.setTable("Trips");
                return builder;
            }
            case TRIPS_ID: {
                builder.setTable("Trips").where("trip_id = ?", Trips.idFromUri(uri));
                return builder;
            }
            case USERS: {
                builder.setTable("Users");
                return builder;
            }
            case USERS_ID: {
                builder.setTable("Users").where("user_id = ?", Users.idFromUri(uri));
                return builder;
            }
            case ORGANIZATIONS: {
                builder.setTable("Organizations");
                return builder;
            }
            case ORGANIZATIONS_ID: {
                builder.setTable("Organizations").where("organization_id = ?", Organizations.idFromUri(uri));
                return builder;
            }
        }
        // Reached by NO_MATCH and by every matched route that has no case above.
        throw new UnknownUriException(uri);
    }

    /**
     * Deletes the rows selected by the route's clause plus the caller's selection, and returns
     * their count. Any failure, including an unknown URI from buildMatchQuery, is rethrown as a
     * RuntimeException carrying the URI, the selection and the arguments.
     */
    private int deleteRows(Uri uri, SQLiteDatabase db, String selection, String[] args) {
        try {
            SelectionBuilder builder = buildMatchQuery(uri);
            return builder.where(selection, args).delete(db);
        }
        catch (Exception ex) {
            throw new RuntimeException("uri= " + uri + ", , selection= " + selection + ", , selectionArgs= " + Arrays.toString(args), ex);
        }
    }

    /**
     * Reads sync_updated_mask from the row of table whose key column equals uid, or returns 0 when
     * no row matches. uid is quoted by DatabaseUtils.sqlEscapeString, so a value such as a'b
     * becomes 'a''b' inside the clause.
     */
    private int queryIntValue(SQLiteDatabase db, String table, String key, String uid) {
        Cursor c = null;
        try {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(table);
            queryBuilder.appendWhere(key + " = " + DatabaseUtils.sqlEscapeString(uid));

            c = queryBuilder.query(db, SyncColumns.columns, null, null, null, null, null);
            // An empty result counts as no pending bits, so updateInternal then starts from 0.
            if (!CursorUtils2.moveToFirst(c)) {
                return 0;
            }
            return c.getInt(0);
        }
        finally {
            // Closes the cursor on every path, including the early return above.
            CursorUtils2.close(c);
        }
    }

    /**
     * Returns the user who owns a passenger, or null when no Users row joins a PassengersView row
     * with that id. Only user_id and user_organization_id are read into User.fromCursor. The
     * cursor goes through queryWithBuilder, so it may be registered for notifications before it is
     * closed here.
     */
    private User findPassengerUser(String passengerId) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setProjectionMap(usersProjection);
        queryBuilder.setTables("Users JOIN PassengersView ON user_id = passenger_user_id");
        queryBuilder.appendWhere("passenger_id = " + DatabaseUtils.sqlEscapeString(passengerId));

        SQLiteDatabase db = getOpenHelper().getWritableDatabase();
        User user = null;
        Cursor c = null;
        try {
            // The URI serves only the count_limit lookup and the error message in
            // queryWithBuilderAndLimit.
            Uri uri = Passengers.forId(passengerId);
            c = queryWithBuilder(uri, db, queryBuilder, new String[] { "user_id", "user_organization_id" }, null, null, null);
            if (CursorUtils2.moveToFirst(c)) {
                user = User.fromCursor(c);
            }
        }
        finally {
            CursorUtils2.close(c);
        }

        return user;
    }

    /**
     * Same lookup as findPassengerUser, but read straight from Users by user id; returns null when
     * no row matches.
     */
    private User findUser(String userId) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setProjectionMap(usersProjection);
        queryBuilder.setTables("Users");
        queryBuilder.appendWhere("user_id = " + DatabaseUtils.sqlEscapeString(userId));

        SQLiteDatabase db = getOpenHelper().getWritableDatabase();
        User user = null;
        Cursor c = null;
        try {
            Uri uri = Users.forId(userId);
            c = queryWithBuilder(uri, db, queryBuilder, new String[] { "user_id", "user_organization_id" }, null, null, null);
            if (CursorUtils2.moveToFirst(c)) {
                user = User.fromCursor(c);
            }
        }
        finally {
            CursorUtils2.close(c);
        }

        return user;
    }

    /**
     * insertOrThrow raises on a failed insert instead of returning -1, so a constraint violation
     * surfaces as a RuntimeException naming the URI, values and table. The returned row id is used
     * only for suggested stations and suggested travels.
     */
    private long insertRow(Uri uri, SQLiteDatabase db, ContentValues values, String table) {
        try {
            return db.insertOrThrow(table, null, values);
        }
        catch (Exception ex) {
            throw new RuntimeException("uri= " + uri + ", , values= " + values + ", , table= " + table, ex);
        }
    }

    /**
     * Every write notifies the single root content URI, and every cursor from
     * queryWithBuilderAndLimit watches that same URI. Any change therefore refreshes all
     * observers, whatever table changed. Delivery is left to queueNotification in the base class.
     */
    private void notifyChange() {
        queueNotification(ProviderContract.contentUri);
    }

    /**
     * Passes no group, having or limit; a limit can still come from the count_limit parameter.
     */
    private Cursor queryWithBuilder(Uri uri, SQLiteDatabase db, SQLiteQueryBuilder builder, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return queryWithBuilderAndLimit(uri, db, builder, projection, selection, selectionArgs, sortOrder, null, null, null);
    }

    private Cursor queryWithBuilderAndLimit(Uri uri, SQLiteDatabase db,
                                            SQLiteQueryBuilder builder,
                                            String[] projection,
                                            String selection,
                                            String[] selectionArgs,
                                            String sortOrder,
                                            String groupBy,
                                            String having,
                                            String limit) {
        // An explicit limit takes precedence. Otherwise count_limit applies only when positive:
        // ?count_limit=20 gives a limit of 20, while 0, a negative value or no parameter (default
        // -1) leaves the result unbounded.
        if (TextUtils.isEmpty(limit)) {
            int paramLimit = UriParameters.getIntParam(uri, "count_limit", -1);
            if (paramLimit > 0) {
                limit = Integer.toString(paramLimit);
            }
        }

        Cursor c;
        // Strict mode makes SQLiteQueryBuilder validate the caller's selection before it builds
        // the final SQL. An invalid clause throws, and the catch below rewraps it with every input
        // for diagnosis.
        builder.setStrict(true);
        try {
            c = builder.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder, limit);
        }
        catch (Exception ex) {
            throw new RuntimeException("uri: " + uri + ", projection= " + Arrays.toString(projection) + ", selection= " + selection + ", selectionArgs= " + Arrays.toString(selectionArgs) + ", groupBy= " + groupBy + ", having= " + having + ", sortOrder= " + sortOrder + ", limit= " + limit, ex);
        }

        // The cursor observes the root content URI, the same one notifyChange uses. If getResolver
        // returns null, the cursor is returned without a notification URI.
        if (c != null) {
            ContentResolver resolver = this.getResolver();
            if (resolver != null) {
                c.setNotificationUri(resolver, ProviderContract.contentUri);
            }
        }

        return c;
    }

    /**
     * Updates the rows selected by the route's clause plus the caller's selection, and returns
     * their count. Failures, including unknown routes from buildMatchQuery, are rethrown with the
     * URI, values and selection.
     */
    private int updateRows(Uri uri, SQLiteDatabase db, ContentValues values, String selection, String[] args) {
        try {
            SelectionBuilder builder = buildMatchQuery(uri);
            return builder.where(selection, args).update(db, values);
        }
        catch (Exception ex) {
            throw new RuntimeException("uri= " + uri + ", , values= " + values + ", , selection= " + selection + ", , selectionArgs= " + Arrays.toString(args), ex);
        }
    }

    /**
     * Throws on the first parameter name outside ALLOWED_URI_PARAMETERS; a URI without parameters
     * passes. insertInternal, updateInternal, deleteInternal and query all call it before touching
     * the database.
     */
    private void checkQueryParameters(Uri uri) {
        final Set<String> paramNames = uri.getQueryParameterNames();
        for (String name : paramNames) {
            if (ALLOWED_URI_PARAMETERS.contains(name)) {
                continue;
            }
            throw new IllegalArgumentException("Invalid URI parameter: " + name);
        }
    }

    /**
     * Logs the batch size and hands the whole list to ContentProviderBase unchanged.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        Logger.debug(TAG, "applyBatch(operationsCount=" + operations.size() + ")");
        return super.applyBatch(operations);
    }

    /**
     * Supplies the SQLiteOpenHelper for ContentProviderBase; every database access in this class
     * goes through getOpenHelper().
     */
    @Override
    public SQLiteOpenHelper createOpenHelper(Context context) {
        return new TrainDatabaseHelper(context);
    }

    /**
     * Returns the number of rows removed or flagged. A URI marked for network sync never removes
     * rows: it sets sync_deleted_locally to 1 and leaves the row in place, and most listings in
     * query then hide it. Without that mark, rows are deleted outright.
     */
    @Override
    public int deleteInternal(Uri uri, String selection, String[] args, boolean isCallerSyncAdapter) {
        Logger.debug(TAG, "deleteInTransaction(uri=" + uri + ")");

        checkQueryParameters(uri);

        SQLiteDatabase db = getOpenHelper().getWritableDatabase();
        int rowsAffected = 0;

        // Matched once and used by both branches below.
        final int match = URI_MATCHER.get().match(uri);

        boolean needSyncToNetwork = ProviderContract.needsSyncToNetwork(uri);
        if (needSyncToNetwork) {
            ContentValues values = new ContentValues();
            values.put("sync_deleted_locally", 1);

            // Soft delete is accepted only for single cards, identification documents, passengers,
            // payment cards and PNRs. Any other sync URI throws UnsupportedSyncUriException before
            // anything is written.
            switch (match) {
                case CARDS_ID:
                case IDENTIFICATION_DOCUMENTS_ID:
                case PASSENGERS_ID:
                case PAYMENT_CARDS_ID:
                case PNRS_ID:{
                    rowsAffected = updateRows(uri, db, values, selection, args);
                    break;
                }
                default: {
                    throw new UnsupportedSyncUriException(uri);
                }
            }

        }
        else {
            switch (match) {
                case CARDS_ID: {
                    // A plain delete of a card ignores the caller's selection. It removes the card
                    // only if the card is already flagged as locally deleted and card_client_side
                    // is not 1. A card with sync_deleted_locally 0, or with a NULL
                    // card_client_side, matches nothing, and 0 is returned without a notification.
                    // The card id clause from buildMatchQuery still applies.
                    rowsAffected = deleteRows(uri, db, "sync_deleted_locally = ? AND card_client_side <> ?", new String[] { "1", "1" });
                    break;
                }
                default: {
                    // Every other route deletes with the caller's selection on top of the route's
                    // own clause.
                    rowsAffected = deleteRows(uri, db, selection, args);
                    break;
                }
            }
        }

        // No notification when nothing changed, so observers are not woken for a delete that did
        // nothing.
        if (rowsAffected > 0) {
            notifyChange();
        }

        return rowsAffected;
    }

    /**
     * Only an exact match with the bare authority URI takes this path; a URI with a path or query
     * differs. It calls resetDatabase, notifies and reports 1, and checkQueryParameters is not
     * run. Every other URI goes to ContentProviderBase.delete.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (ProviderContract.authorityUri.equals(uri)) {
            resetDatabase();
            notifyChange();
            return 1;
        }
        return super.delete(uri, selection, selectionArgs);
    }

    /**
     * A subclass of UnknownUriException, so code that catches unknown URIs also catches sync URIs
     * that a method does not support.
     */
    private static class UnsupportedSyncUriException extends UnknownUriException {

        public UnsupportedSyncUriException(Uri uri) {
            super("Unknown sync-to-network uri: " + uri);
        }
    }

    /**
     * Inserts one row and returns its content URI. Sync-to-network inserts are always refused.
     * Only collection routes are accepted; single-id, raw, nested and user-scoped URIs end in
     * UnknownUriException.
     */
    @Override
    public Uri insertInternal(Uri uri, ContentValues values, boolean isCallerSyncAdapter) {
        Logger.debug(TAG, "insertInTransaction(uri=" + uri + ")");

        checkQueryParameters(uri);

        SQLiteDatabase db = getOpenHelper().getWritableDatabase();
        final int match = URI_MATCHER.get().match(uri);

        boolean needsSyncToNetwork = ProviderContract.needsSyncToNetwork(uri);
        if (needsSyncToNetwork) {
            throw new UnsupportedSyncUriException(uri);
        }

        switch (match) {
            // Most branches build the returned URI from the id column in values, not from the row
            // id SQLite assigned. Callers must supply that id for the URI to name the new row.
            case ADDRESSES: {
                insertRow(uri, db, values, "Addresses");
                notifyChange();
                return Addresses.forId(values.getAsString("address_id"));
            }
            case AFTER_SALES_CHARGES: {
                insertRow(uri, db, values, "AfterSalesCharges");
                notifyChange();
                return AfterSalesCharges.forId(values.getAsString("after_sales_charge_id"));
            }
            case CARDS: {
                insertRow(uri, db, values, "Cards");
                notifyChange();
                return Cards.forId(values.getAsString("card_id"));
            }
            case CONDITIONS: {
                insertRow(uri, db, values, "Conditions");
                notifyChange();
                return Conditions.forId(values.getAsString("condition_id"));
            }
            case COUPONS: {
                insertRow(uri, db, values, "Coupons");
                notifyChange();
                return Coupons.forId(values.getAsString("coupon_id"));
            }
            case CUIS: {
                insertRow(uri, db, values, "Cuis");
                notifyChange();
                return Cuis.forId(values.getAsString("cui_id"));
            }
            case EXCHANGES: {
                insertRow(uri, db, values, "Exchanges");
                notifyChange();
                return Exchanges.forId(values.getAsString("exchange_id"));
            }
            case FOLDERS: {
                insertRow(uri, db, values, "Folders");
                notifyChange();
                return Folders.forId(values.getAsString("folder_id"));
            }
            case IDENTIFICATION_DOCUMENTS: {
                insertRow(uri, db, values, "IdentificationDocuments");
                notifyChange();
                return IdentificationDocuments.forId(values.getAsString("identification_document_id"));
            }
            case INQUIRIES: {
                insertRow(uri, db, values, "Inquiries");
                notifyChange();
                return Inquiries.forId(values.getAsString("inquiry_id"));
            }
            case ORDERS: {
                insertRow(uri, db, values, "Orders");
                notifyChange();
                return Orders.forId(values.getAsString("order_id"));
            }
            case PARTICIPANTS: {
                insertRow(uri, db, values, "Participants");
                notifyChange();
                return Participants.forId(values.getAsString("participant_id"));
            }
            case PASSENGERS: {
                insertRow(uri, db, values, "Passengers");
                notifyChange();
                return Passengers.forId(values.getAsString("passenger_id"));
            }
            case PAYMENT_CARDS: {
                insertRow(uri, db, values, "PaymentCards");
                notifyChange();
                return PaymentCards.forId(values.getAsString("payment_card_id"));
            }
            case PNRS: {
                insertRow(uri, db, values, "Pnrs");
                notifyChange();
                return Pnrs.forId(values.getAsString("pnr_id"));
            }
            case PROOFS: {
                insertRow(uri, db, values, "Proofs");
                notifyChange();
                return Proofs.forId(values.getAsString("proof_id"));
            }
            case SEGMENTS: {
                insertRow(uri, db, values, "Segments");
                notifyChange();
                return Segments.forId(values.getAsString("segment_id"));
            }
            case SEGMENTS_REAL_TIME: {
                insertRow(uri, db, values, "SegmentsRealTime");
                notifyChange();
                // SegmentsRealTime has no id route, so the fixed collection URI is returned.
                return SegmentsRealTime.segmentsRealTimeUri;
            }
            case STATIONS: {
                insertRow(uri, db, values, "Stations");
                notifyChange();
                return Stations.forId(values.getAsString("station_id"));
            }
            case SUGGESTED_STATIONS: {
                // Suggested stations and travels are addressed by the row id SQLite assigned,
                // which insertRow returns.
                long stationId = insertRow(uri, db, values, "SuggestedStations");
                notifyChange();
                return SuggestedStations.forId(stationId);
            }
            case SUGGESTED_TRAVELS: {
                long travelId = insertRow(uri, db, values, "SuggestedTravels");
                notifyChange();
                return SuggestedTravels.forId(travelId);
            }
            case SUPERVISORS: {
                insertRow(uri, db, values, "Supervisors");
                notifyChange();
                return Supervisors.forId(values.getAsString("supervisor_id"));
            }
            case TRAVEL_DOCUMENTS: {
                insertRow(uri, db, values, "TravelDocuments");
                notifyChange();
                return TravelDocuments.forId(values.getAsString("travel_document_id"));
            }
            case TRAVEL_DOCUMENTS_SEGMENTS: {
                insertRow(uri, db, values, "TravelDocuments_Segments");
                notifyChange();
                return TravelDocumentsSegments.forIds(values.getAsString("travel_document_segment_travel_document_id"), values.getAsString("travel_document_segment_segment_id"));
            }
            case TRAVELLERS: {
                insertRow(uri, db, values, "Travellers");
                notifyChange();
                return Travellers.forId(values.getAsString("traveller_id"));
            }
            case TRIPS: {
                insertRow(uri, db, values, "Trips");
                notifyChange();
                return Trips.forId(values.getAsString("trip_id"));
            }
            case USERS: {
                insertRow(uri, db, values, "Users");
                notifyChange();
                return Users.forId(values.getAsString("user_id"));
            }
            case ORGANIZATIONS: {
                insertRow(uri, db, values, "Organizations");
                notifyChange();
                return Organizations.forId(values.getAsString("organization_id"));
            }
        }
        throw new UnknownUriException(uri);
    }

    /**
     * Collections, raw tables and nested listings get the directory type, and single-row routes
     * get the item type. Nested listings report the type of the rows they return: PASSENGERS_CARDS
     * gives cards and PNR_TRAVEL_DOCUMENTS gives travel_documents_segments. Codes without a case
     * throw UnknownUriException.
     */
    @Override
    public String getType(Uri uri) {
        final int match = URI_MATCHER.get().match(uri);
        switch (match) {
            case ADDRESSES:
            case ADDRESSES_RAW: {
                return TYPE_DIR_BASE + "addresses";
            }
            case ADDRESSES_ID:
                return TYPE_ITEM_BASE + "addresses";
            case AFTER_SALES_CHARGES:
            case AFTER_SALES_CHARGES_RAW: {
                return TYPE_DIR_BASE + "after_sales_charges";
            }
            case AFTER_SALES_CHARGES_ID:
                return TYPE_ITEM_BASE + "after_sales_charges";
            case CARDS:
            case CARDS_RAW: {
                return TYPE_DIR_BASE + "cards";
            }
            case CARDS_ID: {
                return TYPE_ITEM_BASE + "cards";
            }
            case CONDITIONS:
            case CONDITIONS_RAW: {
                return TYPE_DIR_BASE + "conditions";
            }
            case CONDITIONS_ID:
                return TYPE_ITEM_BASE + "conditions";
            case COUPONS:
            case COUPONS_RAW: {
                return TYPE_DIR_BASE + "coupons";
            }
            case COUPONS_ID:
                return TYPE_ITEM_BASE + "coupons";
            case CUIS:
            case CUIS_RAW: {
                return TYPE_DIR_BASE + "cuis";
            }
            case CUIS_ID:
                return TYPE_ITEM_BASE + "cuis";
            case EXCHANGES: {
                return TYPE_DIR_BASE + "exchanges";
            }
            case EXCHANGES_ID:
                return TYPE_ITEM_BASE + "exchanges";
            case FOLDERS:
            case FOLDERS_RAW: {
                return TYPE_DIR_BASE + "folders";
            }
            case FOLDERS_ID:
                return TYPE_ITEM_BASE + "folders";
            case IDENTIFICATION_DOCUMENTS:
            case IDENTIFICATION_DOCUMENTS_RAW: {
                return TYPE_DIR_BASE + "identification_documents";
            }
            case IDENTIFICATION_DOCUMENTS_ID:
                return TYPE_ITEM_BASE + "identification_documents";
            case INQUIRIES:
            case INQUIRIES_RAW: {
                return TYPE_DIR_BASE + "inquiries";
            }
            case INQUIRIES_ID:
                return TYPE_ITEM_BASE + "inquiries";
            case ORDERS_RAW:
            case ORDERS: {
                return TYPE_DIR_BASE + "orders";
            }
            case ORDERS_ID:
                return TYPE_ITEM_BASE + "orders";
            case PARTICIPANTS:
            case PARTICIPANTS_RAW: {
                return TYPE_DIR_BASE + "participants";
            }
            case PARTICIPANTS_ID:
                return TYPE_ITEM_BASE + "participants";
            case PASSENGERS_RAW:
            case PASSENGERS: {
                return TYPE_DIR_BASE + "passengers";
            }
            case PASSENGERS_ID:
                return TYPE_ITEM_BASE + "passengers";
            // A passenger's cards are reported as the cards collection, not as passengers.
            case PASSENGERS_CARDS_RAW:
            case PASSENGERS_CARDS: {
                return TYPE_DIR_BASE + "cards";
            }
            case PAYMENT_CARDS:
            case PAYMENT_CARDS_RAW: {
                return TYPE_DIR_BASE + "payment_cards";
            }
            case PAYMENT_CARDS_ID:
                return TYPE_ITEM_BASE + "payment_cards";
            case PNRS_RAW:
            case PNRS: {
                return TYPE_DIR_BASE + "pnrs";
            }
            case PNRS_ID:
                return TYPE_ITEM_BASE + "pnrs";
            case PNR_FOLDERS: {
                return TYPE_DIR_BASE + "folders";
            }
            case PNR_SEGMENTS: {
                return TYPE_DIR_BASE + "segments";
            }
            case PNR_TRIPS: {
                return TYPE_DIR_BASE + "trips";
            }
            case PNR_TRAVEL_DOCUMENTS: {
                // PNR travel documents come from joins through the link table, so they share the
                // travel_documents_segments type.
                return TYPE_DIR_BASE + "travel_documents_segments";
            }
            case PROOFS:
            case PROOFS_RAW: {
                return TYPE_DIR_BASE + "proofs";
            }
            case PROOFS_ID:
                return TYPE_ITEM_BASE + "proofs";
            case SEGMENTS:
            case SEGMENTS_RAW: {
                return TYPE_DIR_BASE + "segments";
            }
            case SEGMENTS_ID:
                return TYPE_ITEM_BASE + "segments";
            case SEGMENTS_REAL_TIME:
            case SEGMENTS_REAL_TIME_RAW: {
                return TYPE_DIR_BASE + "segments_real_time";
            }
            case STATIONS:
            case STATIONS_RAW: {
                return TYPE_DIR_BASE + "stations";
            }
            case STATIONS_ID:
                return TYPE_ITEM_BASE + "stations";
            case SUGGESTED_STATIONS:
            case SUGGESTED_STATIONS_RAW: {
                return TYPE_DIR_BASE + "suggested_stations";
            }
            case SUGGESTED_STATIONS_ID:
                return TYPE_ITEM_BASE + "suggested_stations";
            case SUGGESTED_TRAVELS:
            case SUGGESTED_TRAVELS_RAW: {
                return TYPE_DIR_BASE + "suggested_travels";
            }
            case SUGGESTED_TRAVELS_ID:
                return TYPE_ITEM_BASE + "suggested_travels";
            case SUPERVISORS:
            case SUPERVISORS_RAW: {
                return TYPE_DIR_BASE + "supervisors";
            }
            case SUPERVISORS_ID:
                return TYPE_ITEM_BASE + "supervisors";
            case TRAVEL_DOCUMENTS:
            case TRAVEL_DOCUMENTS_RAW: {
                return TYPE_DIR_BASE + "travel_documents";
            }
            case TRAVEL_DOCUMENTS_ID:
                return TYPE_ITEM_BASE + "travel_documents";
            case TRAVEL_DOCUMENTS_SEGMENTS:
            case TRAVEL_DOCUMENTS_SEGMENTS_RAW: {
                return TYPE_DIR_BASE + "travel_documents_segments";
            }
            case TRAVEL_DOCUMENTS_SEGMENTS_ID:
                return TYPE_ITEM_BASE + "travel_documents_segments";
            case TRAVELLERS: {
                return TYPE_DIR_BASE + "travellers";
            }
            case TRAVELLERS_ID:
                return TYPE_ITEM_BASE + "travellers";
            case TRIPS:
            // Trips filtered by inquiry are still a list of trips.
            case TRIP_INQUIRY_SEGMENT:
            case TRIPS_RAW: {
                return TYPE_DIR_BASE + "trips";
            }
            case TRIPS_ID:
                return TYPE_ITEM_BASE + "trips";
            case USERS:
            case USERS_RAW: {
                return TYPE_DIR_BASE + "users";
            }
            case USERS_ID:
                return TYPE_ITEM_BASE + "users";
            case USER_COUPONS:
                return TYPE_DIR_BASE + "coupons";
            case USER_FOLDERS_ALARMABLE:
            case USER_FOLDERS_WAITING_INQUIRY:
                return TYPE_DIR_BASE + "folders";
            case USER_IDENTIFICATION_DOCUMENTS:
                return TYPE_DIR_BASE + "identification_documents";
            case USER_PASSENGERS:
            case USER_PASSENGERS_WITH_CARDS:
            case USER_PASSENGERS_WITH_IDENTIFICATION_DOCUMENTS:
                return TYPE_DIR_BASE + "passengers";
            case USER_PAYMENT_CARDS:
                return TYPE_DIR_BASE + "payment_cards";
            case USER_SUGGESTED_STATIONS:
                return TYPE_DIR_BASE + "suggested_stations";
            case USER_SUGGESTED_TRAVELS:
                return TYPE_DIR_BASE + "suggested_travels";
            case ORGANIZATIONS:
            case ORGANIZATIONS_RAW: {
                return TYPE_DIR_BASE + "organizations";
            }
            // Order-scoped and user-scoped segment listings all report the segments collection
            // type.
            case ORDERS_SEGMENTS:
            case USER_SEGMENTS_WAITING_INQUIRY:
            case USER_SEGMENTS_BOOKABLE:
            case USER_SEGMENTS_TICKETS:
            case USER_SEGMENTS_OWN_TICKETS:
            case USER_SEGMENTS_ALARMABLE: {
                return TYPE_DIR_BASE + "segments";
            }
            case ORGANIZATIONS_ID: {
                return TYPE_ITEM_BASE + "organizations";
            }
        }

        throw new UnknownUriException(uri);
    }

    /**
     * Decided only by ProviderContract.isCallerSyncAdapter(uri); how the flag is used is up to
     * ContentProviderBase.
     */
    @Override
    protected boolean shouldNotifyBatch(Uri uri) {
        return ProviderContract.isCallerSyncAdapter(uri);
    }

    /**
     * For sync-to-network URIs this returns true on the six single-id routes listed and throws for
     * any other. Plain URIs give false.
     */
    @Override
    protected boolean shouldNotifyDescendants(Uri uri) {
        boolean needsSyncToNetwork = ProviderContract.needsSyncToNetwork(uri);
        if (needsSyncToNetwork) {
            final int match = URI_MATCHER.get().match(uri);
            switch (match) {
                case CARDS_ID:
                case IDENTIFICATION_DOCUMENTS_ID:
                case PAYMENT_CARDS_ID:
                case PASSENGERS_ID:
                case PNRS_ID:
                case USERS_ID: {
                    return true;
                }
                default: {
                    throw new UnsupportedSyncUriException(uri);
                }
            }
        }

        return false;
    }

    /**
     * Updates rows through buildMatchQuery and returns the count. Sync-to-network updates are
     * limited to one user addressed by id, and they also record in sync_updated_mask which
     * preference fields were sent.
     */
    @Override
    public int updateInternal(Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean isCallerSyncAdapter) {
        Logger.debug(TAG, "updateInTransaction(uri=" + uri + ")");

        checkQueryParameters(uri);

        SQLiteDatabase db = this.getOpenHelper().getWritableDatabase();
        int rowsAffected;

        boolean needsSyncToNetwork = ProviderContract.needsSyncToNetwork(uri);
        if (needsSyncToNetwork) {
            final int match = URI_MATCHER.get().match(uri);
            // Any other sync URI is refused before the database is touched.
            if (match != USERS_ID) {
                throw new UnsupportedSyncUriException(uri);
            }

            // Starts from the stored mask so that bits still pending from earlier updates are
            // kept; writing only the new bits would drop them.
            int syncMask = queryIntValue(db, "Users", "user_id", Users.idFromUri(uri));
            // A bit is set whenever the key is present in values, even if its value did not
            // change. For example, a stored mask of 2 plus values containing user_wants_newsletter
            // give 2 | 4 = 6. Bit 1 is never set here.
            if (values.containsKey("user_wants_ics")) {
                syncMask |= 2;
            }
            if (values.containsKey("user_wants_newsletter")) {
                syncMask |= 4;
            }
            if (values.containsKey("user_wants_proof_of_travel")) {
                syncMask |= 8;
            }
            // With a zero mask, values is left as it is. Otherwise the caller's ContentValues
            // object itself gains sync_updated_mask.
            if (syncMask != 0) {
                values.put("sync_updated_mask", syncMask);
            }

            // The sync path writes through the same USERS_ID route, so the caller's selection
            // still applies on top of user_id.
            rowsAffected = updateRows(uri, db, values, selection, selectionArgs);
        }
        else {
            // Plain updates accept only routes known to buildMatchQuery; others fail inside
            // updateRows.
            rowsAffected = updateRows(uri, db, values, selection, selectionArgs);
        }

        // Notifies only when at least one row changed.
        if (rowsAffected > 0) {
            notifyChange();
        }

        return rowsAffected;
    }

    /**
     * Builds one SQLiteQueryBuilder per route: a projection map, a table expression of joins, and
     * a fixed WHERE added with appendWhere. The builder ANDs the caller's selection with that
     * fixed clause. count_limit, strict mode and the notification URI are applied in
     * queryWithBuilderAndLimit.
     */
    @Override
    public Cursor query(Uri uri, String[] projectionIn, String selection, String[] selectionArgs, String sortOrder) {
        Logger.debug(TAG, "query(uri=" + uri + ", proj=" + Arrays.toString(projectionIn) + ", selection=" + selection + ", selectionArgs=" + Arrays.toString(selectionArgs) + ", sortOrder=" + sortOrder + ")");

        checkQueryParameters(uri);

        final long now = System.currentTimeMillis();

        // Reads use the writable database, as the user lookups do.
        final SQLiteDatabase db = getOpenHelper().getWritableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        final int match = URI_MATCHER.get().match(uri);
        switch (match) {
            case ADDRESSES:
            case ADDRESSES_RAW: {
                builder.setProjectionMap(addressesProjection);
                builder.setTables("Addresses");
                break;
            }
            case ADDRESSES_ID: {
                builder.setProjectionMap(addressesProjection);
                builder.setTables("Addresses");
                // Ids from the URI are embedded as literals quoted by
                // DatabaseUtils.sqlEscapeString, which wraps them in single quotes and doubles
                // inner ones; ab'c becomes 'ab''c'.
                builder.appendWhere("address_id = " + DatabaseUtils.sqlEscapeString(Addresses.idFromUri(uri)));
                break;
            }
            case AFTER_SALES_CHARGES: {
                builder.setProjectionMap(afterSalesChargesProjection);
                // The inner join to Users keeps only charges whose after_sales_charge_user_id
                // matches a user. AFTER_SALES_CHARGES_RAW below reads the table alone.
                builder.setTables("Users JOIN AfterSalesCharges ON user_id = after_sales_charge_user_id");
                break;
            }
            case AFTER_SALES_CHARGES_ID: {
                builder.setProjectionMap(afterSalesChargesProjection);
                builder.setTables("Users JOIN AfterSalesCharges ON user_id = after_sales_charge_user_id");
                builder.appendWhere("after_sales_charge_id = " + DatabaseUtils.sqlEscapeString(AfterSalesCharges.idFromUri(uri)));
                break;
            }
            case AFTER_SALES_CHARGES_RAW: {
                builder.setProjectionMap(afterSalesChargesRawProjection);
                builder.setTables("AfterSalesCharges");
                break;
            }
            // Cards are listed with their passenger and hidden when either the card or the
            // passenger is flagged sync_deleted_locally. The test is = 0, so a NULL flag also
            // hides the row here, whereas cardsSubquery treats NULL as not deleted.
            case CARDS: {
                builder.setProjectionMap(cardsProjection);
                builder.setTables("CardsView JOIN PassengersView ON card_passenger_id = passenger_id");
                builder.appendWhere(SqlHelper.and("CardsView.sync_deleted_locally = 0",
                    "PassengersView.sync_deleted_locally = 0"));
                break;
            }
            case CARDS_ID: {
                builder.setProjectionMap(cardsProjection);
                builder.setTables("CardsView JOIN PassengersView ON card_passenger_id = passenger_id");
                builder.appendWhere(SqlHelper.and("card_id = " + DatabaseUtils.sqlEscapeString(Cards.idFromUri(uri)),
                    "CardsView.sync_deleted_locally = 0",
                    "PassengersView.sync_deleted_locally = 0"));
                break;
            }
            // This raw route reads Cards alone, including rows flagged as locally deleted; the
            // other single-table raw routes likewise apply no soft-delete filter.
            case CARDS_RAW: {
                builder.setProjectionMap(cardsRawProjection);
                builder.setTables("Cards");
                break;
            }
            case CONDITIONS_RAW:
            case CONDITIONS: {
                builder.setProjectionMap(conditionsProjection);
                builder.setTables("Conditions");
                break;
            }
            case CONDITIONS_ID: {
                builder.setProjectionMap(conditionsProjection);
                builder.setTables("Conditions");
                builder.appendWhere("condition_id = " + DatabaseUtils.sqlEscapeString(Conditions.idFromUri(uri)));
                break;
            }
            case COUPONS: {
                builder.setProjectionMap(couponsProjection);
                builder.setTables("Users JOIN Coupons ON user_id = coupon_user_id");
                break;
            }
            case COUPONS_ID: {
                builder.setProjectionMap(couponsProjection);
                builder.setTables("Users JOIN Coupons ON user_id = coupon_user_id");
                builder.appendWhere("coupon_id = " + DatabaseUtils.sqlEscapeString(Coupons.idFromUri(uri)));
                break;
            }
            case COUPONS_RAW: {
                builder.setProjectionMap(couponsRawProjection);
                builder.setTables("Coupons");
                break;
            }
            case CUIS: {
                builder.setProjectionMap(cuisProjection);
                builder.setTables("Cuis");
                break;
            }
            case CUIS_ID: {
                builder.setProjectionMap(cuisProjection);
                builder.setTables("Cuis");
                builder.appendWhere("cui_id = " + DatabaseUtils.sqlEscapeString(Cuis.idFromUri(uri)));
                break;
            }
            case CUIS_RAW: {
                builder.setProjectionMap(cuisProjection);
                builder.setTables("Cuis");
                break;
            }
            case EXCHANGES: {
                builder.setProjectionMap(exchangesProjection);
                builder.setTables("Exchanges");
                break;
            }
            case EXCHANGES_ID: {
                builder.setProjectionMap(exchangesProjection);
                builder.setTables("Exchanges");
                builder.appendWhere("exchange_id = " + DatabaseUtils.sqlEscapeString(Exchanges.idFromUri(uri)));
                break;
            }
            // Folders are reached through their PNR. Users, Orders and InquiriesView are
            // left-joined so that a PNR without them still lists its folders, while FoldersView is
            // inner-joined. The filter keeps non-deleted PNRs with no order or with a BOOKED or
            // PAID order, and the same condition recurs in the PNR, trip and segment routes.
            case FOLDERS: {
                builder.setProjectionMap(pnrsWithFoldersProjection);

                builder.setTables(
                    "PnrsView LEFT JOIN Users ON user_id = pnr_user_id LEFT JOIN Orders ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                        + " JOIN FoldersView ON pnr_id = folder_pnr_id");

                builder.appendWhere(SqlHelper.and(SqlHelper.or("order_id ISNULL",
                                                  SqlHelper.inArray("order_status", new String[] {
                                                                    Order.OrderStatus.BOOKED.getWireValue(),
                                                                    Order.OrderStatus.PAID.getWireValue()})),
                                    "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            case FOLDERS_ID: {
                builder.setProjectionMap(pnrsWithFoldersProjection);

                builder.setTables(
                    "PnrsView LEFT JOIN Users ON user_id = pnr_user_id LEFT JOIN Orders ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                        + " JOIN FoldersView ON pnr_id = folder_pnr_id");

                builder.appendWhere(SqlHelper.and("folder_id = " + DatabaseUtils.sqlEscapeString(Folders.idFromUri(uri)),
                                    SqlHelper.or("order_id ISNULL",
                                                 SqlHelper.inArray("order_status", new String[] {
                                                                   Order.OrderStatus.BOOKED.getWireValue(),
                                                                   Order.OrderStatus.PAID.getWireValue()})),
                                    "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            case FOLDERS_RAW: {
                builder.setProjectionMap(foldersRawProjection);
                builder.setTables("Folders");
                break;
            }
            // PassengersView is left-joined, but the WHERE test on its flag is not true for NULL,
            // so a document without a non-deleted passenger does not appear. Addresses stay
            // optional.
            case IDENTIFICATION_DOCUMENTS: {
                builder.setProjectionMap(identificationDocumentsProjection);
                builder.setTables(
                    "IdentificationDocuments LEFT JOIN PassengersView ON identification_document_passenger_id = passenger_id"
                        + " LEFT JOIN Addresses ON identification_document_address_id = address_id");

                builder.appendWhere("PassengersView.sync_deleted_locally = 0");
                break;
            }
            case IDENTIFICATION_DOCUMENTS_ID: {
                builder.setProjectionMap(identificationDocumentsProjection);
                builder.setTables(
                    "IdentificationDocuments LEFT JOIN PassengersView ON identification_document_passenger_id = passenger_id"
                        + " LEFT JOIN Addresses ON identification_document_address_id = address_id");

                builder.appendWhere(SqlHelper.and("identification_document_id = "
                                        + DatabaseUtils.sqlEscapeString(IdentificationDocuments.idFromUri(uri)),
                                    "PassengersView.sync_deleted_locally = 0"));
                break;
            }
            case IDENTIFICATION_DOCUMENTS_RAW: {
                builder.setProjectionMap(identificationDocumentsRawProjection);
                builder.setTables("IdentificationDocuments");
                break;
            }
            case INQUIRIES: {
                builder.setProjectionMap(inquiriesProjection);
                builder.setTables("Inquiries");
                break;
            }
            case INQUIRIES_ID: {
                builder.setProjectionMap(inquiriesProjection);
                builder.setTables("Inquiries");
                builder.appendWhere("inquiry_id = " + DatabaseUtils.sqlEscapeString(Inquiries.idFromUri(uri)));
                break;
            }
            case INQUIRIES_RAW: {
                builder.setProjectionMap(inquiriesRawProjection);
                builder.setTables("Inquiries");
                break;
            }
            case ORDERS_RAW:
            case ORDERS: {
                builder.setProjectionMap(ordersProjection);
                builder.setTables("Orders");
                break;
            }
            case ORDERS_ID: {
                builder.setProjectionMap(ordersProjection);
                builder.setTables("Orders");
                builder.appendWhere("order_id = " + DatabaseUtils.sqlEscapeString(Orders.idFromUri(uri)));
                break;
            }
            // Lists the segments of one order by walking from order to PNR to folder to trip to
            // traveller to segment. Each inner join must find a row, so a segment missing any link
            // is left out. Conditions, Cuis and InquiriesView are optional.
            case ORDERS_SEGMENTS: {
                builder.setProjectionMap(ordersSegmentsProjection);

                builder.setTables(
                    "Orders JOIN PnrsView ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                        + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                        + " JOIN Trips ON folder_id = trip_folder_id"
                        + " JOIN TravellersView ON traveller_id = trip_traveller_id"
                        + " JOIN SegmentsView ON segment_trip_id = trip_id"
                        + " LEFT JOIN Conditions ON segment_condition_id = condition_id"
                        + " LEFT JOIN Cuis ON segment_cui_id = cui_id");

                builder.appendWhere(SqlHelper.and("order_id = " + DatabaseUtils.sqlEscapeString(Orders.idFromUri(uri)),
                    "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            // Not scoped to one order: lists every segment of a paid, non-deleted PNR that has an
            // order. A NULL pnr_is_paid fails != 0 and is excluded.
            case ORDERS_SEGMENTS_TICKETS: {
                builder.setProjectionMap(ordersSegmentsProjection);

                builder.setTables(
                    "Orders JOIN PnrsView ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                        + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                        + " JOIN Trips ON folder_id = trip_folder_id"
                        + " JOIN TravellersView ON traveller_id = trip_traveller_id"
                        + " JOIN SegmentsView ON segment_trip_id = trip_id"
                        + " LEFT JOIN Conditions ON segment_condition_id = condition_id"
                        + " LEFT JOIN Cuis ON segment_cui_id = cui_id");

                builder.appendWhere(SqlHelper.and("pnr_is_paid != 0", "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            case PARTICIPANTS:
            case PARTICIPANTS_RAW: {
                builder.setProjectionMap(participantsProjection);
                builder.setTables("Participants");
                break;
            }
            case PARTICIPANTS_ID: {
                builder.setProjectionMap(participantsProjection);
                builder.setTables("Participants");
                builder.appendWhere("participant_id = " + DatabaseUtils.sqlEscapeString(Participants.idFromUri(uri)));
                break;
            }
            // Passengers are listed only when their user exists, because Users is inner-joined.
            case PASSENGERS: {
                builder.setProjectionMap(passengersProjection);
                builder.setTables("Users JOIN PassengersView ON user_id = passenger_user_id");
                builder.appendWhere("PassengersView.sync_deleted_locally = 0");
                break;
            }
            case PASSENGERS_ID: {
                builder.setProjectionMap(passengersProjection);
                builder.setTables("Users JOIN PassengersView ON user_id = passenger_user_id");
                builder.appendWhere(SqlHelper.and("passenger_id = " + DatabaseUtils.sqlEscapeString(Passengers.idFromUri(uri)),
                    "PassengersView.sync_deleted_locally = 0"));
                break;
            }
            // The owner is looked up first because the card filter depends on that user's known
            // references. Cards come from cardsSubquery(context, user, true, false), which drops
            // flagged cards and keeps NULL or recognised references. With an inner join, a
            // passenger without such cards yields no rows.
            case PASSENGERS_CARDS: {
                User user = findPassengerUser(Passengers.idFromUri(uri));
                builder.setProjectionMap(cardsProjection);
                builder.setTables("Users JOIN PassengersView ON user_id = passenger_user_id JOIN "
                                      + cardsSubquery(this.getContext(), user, true, false)
                                      + " ON passenger_id = card_passenger_id");
                builder.appendWhere(SqlHelper.and("passenger_id = " + DatabaseUtils.sqlEscapeString(Passengers.idFromUri(uri)),
                    "PassengersView.sync_deleted_locally = 0"));
                break;
            }
            // A left join, so cards with no matching passenger are kept with NULL passenger
            // columns.
            case PASSENGERS_CARDS_RAW: {
                builder.setProjectionMap(cardsPassengersProjection);
                builder.setTables("Cards LEFT JOIN Passengers ON card_passenger_id = passenger_id");
                break;
            }
            case PASSENGERS_RAW: {
                builder.setProjectionMap(passengersRawProjection);
                builder.setTables("Passengers");
                break;
            }
            case PAYMENT_CARDS: {
                builder.setProjectionMap(paymentCardsProjection);
                builder.setTables("Users JOIN PaymentCards ON user_id = payment_card_user_id");
                builder.appendWhere("PaymentCards.sync_deleted_locally = 0");
                break;
            }
            case PAYMENT_CARDS_ID: {
                builder.setProjectionMap(paymentCardsProjection);
                builder.setTables("Users JOIN PaymentCards ON user_id = payment_card_user_id");
                builder.appendWhere(SqlHelper.and("payment_card_id = " + DatabaseUtils.sqlEscapeString(PaymentCards.idFromUri(uri)),
                                    "PaymentCards.sync_deleted_locally = 0"));
                break;
            }
            case PAYMENT_CARDS_RAW: {
                builder.setProjectionMap(paymentCardsRawProjection);
                builder.setTables("PaymentCards");
                break;
            }
            // PNRs with optional user, order and inquiry, filtered to no order or a BOOKED or PAID
            // one, and to PNRs not flagged as locally deleted.
            case PNRS: {
                builder.setProjectionMap(pnrsProjection);
                builder.setTables(
                    "PnrsView LEFT JOIN Users ON user_id = pnr_user_id LEFT JOIN Orders ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id");

                builder.appendWhere(SqlHelper.and(SqlHelper.or("order_id ISNULL",
                                      SqlHelper.inArray("order_status", new String[] {
                                                        Order.OrderStatus.BOOKED.getWireValue(),
                                                        Order.OrderStatus.PAID.getWireValue()})),
                                    "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            case PNRS_ID: {
                builder.setProjectionMap(pnrsProjection);
                builder.setTables(
                    "PnrsView LEFT JOIN Users ON user_id = pnr_user_id LEFT JOIN Orders ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id");

                builder.appendWhere(SqlHelper.and("pnr_id = " + DatabaseUtils.sqlEscapeString(Pnrs.idFromUri(uri)),
                    SqlHelper.or("order_id ISNULL",
                                 SqlHelper.inArray("order_status", new String[] {
                                                   Order.OrderStatus.BOOKED.getWireValue(),
                                                   Order.OrderStatus.PAID.getWireValue()})),
                                    "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            case PNRS_RAW: {
                builder.setProjectionMap(pnrsRawProjection);
                builder.setTables("Pnrs");
                break;
            }
            case PNR_FOLDERS: {
                builder.setProjectionMap(pnrsWithFoldersProjection);
                builder.setTables(
                    "PnrsView LEFT JOIN Users ON user_id = pnr_user_id LEFT JOIN Orders ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                        + " JOIN FoldersView ON pnr_id = folder_pnr_id");

                builder.appendWhere(SqlHelper.and("pnr_id = " + DatabaseUtils.sqlEscapeString(Pnrs.idFromUri(uri)),
                    SqlHelper.or("order_id ISNULL",
                                 SqlHelper.inArray("order_status", new String[] {
                                                   Order.OrderStatus.BOOKED.getWireValue(),
                                                   Order.OrderStatus.PAID.getWireValue()})),
                                    "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            // Same join chain as ORDERS_SEGMENTS, but it starts at PnrsView with Orders
            // left-joined, so PNRs without an order still list their segments.
            case PNR_SEGMENTS: {
                builder.setProjectionMap(ordersSegmentsProjection);

                builder.setTables(
                    "PnrsView LEFT JOIN Users ON user_id = pnr_user_id LEFT JOIN Orders ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                        + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                        + " JOIN Trips ON folder_id = trip_folder_id"
                        + " JOIN TravellersView ON traveller_id = trip_traveller_id"
                        + " JOIN SegmentsView ON segment_trip_id = trip_id"
                        + " LEFT JOIN Conditions ON segment_condition_id = condition_id"
                        + " LEFT JOIN Cuis ON segment_cui_id = cui_id");

                builder.appendWhere(SqlHelper.and("pnr_id = " + DatabaseUtils.sqlEscapeString(Pnrs.idFromUri(uri)),
                    SqlHelper.or("order_id ISNULL",
                                 SqlHelper.inArray("order_status", new String[] {
                                                   Order.OrderStatus.BOOKED.getWireValue(),
                                                   Order.OrderStatus.PAID.getWireValue()})),
                                    "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            // The chain stops at travellers, and a trip whose traveller row is absent from
            // TravellersView is left out.
            case PNR_TRIPS: {
                builder.setProjectionMap(pnrTripsProjection);
                builder.setTables(
                    "PnrsView LEFT JOIN Users ON user_id = pnr_user_id LEFT JOIN Orders ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                        + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                        + " JOIN Trips ON folder_id = trip_folder_id"
                        + " JOIN TravellersView ON traveller_id = trip_traveller_id");

                builder.appendWhere(SqlHelper.and("pnr_id = " + DatabaseUtils.sqlEscapeString(Pnrs.idFromUri(uri)),
                    SqlHelper.or("order_id ISNULL",
                                 SqlHelper.inArray("order_status", new String[] {
                                                   Order.OrderStatus.BOOKED.getWireValue(),
                                                   Order.OrderStatus.PAID.getWireValue()})),
                                    "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            // Extends the segment chain through TravelDocuments_Segments. A row is produced for
            // each pair of segment and travel document, and segments without documents do not
            // appear.
            case PNR_TRAVEL_DOCUMENTS: {
                builder.setProjectionMap(pnrTravelDocumentsProjection);
                builder.setTables(
                    "PnrsView LEFT JOIN Users ON user_id = pnr_user_id LEFT JOIN Orders ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                        + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                        + " JOIN Trips ON folder_id = trip_folder_id"
                        + " JOIN TravellersView ON traveller_id = trip_traveller_id"
                        + " JOIN SegmentsView ON segment_trip_id = trip_id"
                        + " LEFT JOIN Conditions ON segment_condition_id = condition_id"
                        + " LEFT JOIN Cuis ON segment_cui_id = cui_id"
                        + " JOIN TravelDocuments_Segments"
                        + " ON travel_document_segment_segment_id = segment_id"
                        + " JOIN TravelDocuments ON travel_document_id = travel_document_segment_travel_document_id");

                builder.appendWhere(SqlHelper.and("pnr_id = " + DatabaseUtils.sqlEscapeString(Pnrs.idFromUri(uri)),
                    SqlHelper.or("order_id ISNULL",
                                 SqlHelper.inArray("order_status", new String[] {
                                                   Order.OrderStatus.BOOKED.getWireValue(),
                                                   Order.OrderStatus.PAID.getWireValue()})),
                                    "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            // Proofs need a matching PnrsView row, but neither the order status nor the PNR's
            // soft-delete flag is checked here.
            case PROOFS: {
                builder.setProjectionMap(proofsProjection);
                builder.setTables(
                    "Proofs JOIN PnrsView ON proof_pnr_id = pnr_id"
                        + " LEFT JOIN Users ON pnr_user_id = user_id LEFT JOIN Orders ON order_id = pnr_order_id ");
                break;
            }
            case PROOFS_ID: {
                builder.setProjectionMap(proofsProjection);
                builder.setTables(
                    "Proofs JOIN PnrsView ON proof_pnr_id = pnr_id"
                        + " LEFT JOIN Users ON pnr_user_id = user_id LEFT JOIN Orders ON order_id = pnr_order_id ");

                builder.appendWhere("proof_id = " + DatabaseUtils.sqlEscapeString(Proofs.idFromUri(uri)));
                break;
            }
            // Reads Proofs alone with the same projection map as the joined routes.
            case PROOFS_RAW: {
                builder.setProjectionMap(proofsProjection);
                builder.setTables("Proofs");
                break;
            }
            case SEGMENTS: {
                builder.setProjectionMap(ordersSegmentsProjection);
                builder.setTables("PnrsView LEFT JOIN Users ON user_id = pnr_user_id"
                                      + " LEFT JOIN Orders ON order_id = pnr_order_id"
                                      + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                                      + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                                      + " JOIN Trips ON folder_id = trip_folder_id"
                                      + " JOIN TravellersView ON traveller_id = trip_traveller_id"
                                      + " JOIN SegmentsView ON segment_trip_id = trip_id"
                                      + " LEFT JOIN Conditions ON segment_condition_id = condition_id"
                                      + " LEFT JOIN Cuis ON segment_cui_id = cui_id");

                builder.appendWhere(SqlHelper.and(SqlHelper.or("order_id ISNULL",
                                    SqlHelper.inArray("order_status", new String[] {
                                                      Order.OrderStatus.BOOKED.getWireValue(),
                                                      Order.OrderStatus.PAID.getWireValue()})),
                                  "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            case SEGMENTS_ID: {
                builder.setProjectionMap(ordersSegmentsProjection);
                builder.setTables("PnrsView LEFT JOIN Users ON user_id = pnr_user_id"
                                      + " LEFT JOIN Orders ON order_id = pnr_order_id"
                                      + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                                      + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                                      + " JOIN Trips ON folder_id = trip_folder_id"
                                      + " JOIN TravellersView ON traveller_id = trip_traveller_id"
                                      + " JOIN SegmentsView ON segment_trip_id = trip_id"
                                      + " LEFT JOIN Conditions ON segment_condition_id = condition_id"
                                      + " LEFT JOIN Cuis ON segment_cui_id = cui_id");

                builder.appendWhere(SqlHelper.and("segment_id = " + DatabaseUtils.sqlEscapeString(Segments.idFromUri(uri)),
                                    SqlHelper.or("order_id ISNULL",
                                                 SqlHelper.inArray("order_status", new String[] {
                                                                   Order.OrderStatus.BOOKED.getWireValue(),
                                                                   Order.OrderStatus.PAID.getWireValue()})),
                                                     "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            case SEGMENTS_RAW: {
                builder.setProjectionMap(segmentsRawProjection);
                builder.setTables("Segments");
                break;
            }
            // Lists unpaid PNRs of the user whose inquiry passes inquiriesSubquery: waiting, not
            // expired and not tied to an unsupported reservation system. The inner join drops PNRs
            // without such an inquiry.
            case USER_SEGMENTS_WAITING_INQUIRY: {
                builder.setProjectionMap(ordersSegmentsProjection);
                builder.setTables("Users JOIN PnrsView ON user_id = pnr_user_id"
                                      + " JOIN " + inquiriesSubquery() + " ON inquiry_id = pnr_inquiry_id"
                                      + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                                      + " JOIN Trips ON folder_id = trip_folder_id"
                                      + " JOIN SegmentsView ON trip_id = segment_trip_id");

                builder.appendWhere(SqlHelper.and("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)),
                                                  "pnr_is_paid = 0",
                                                  "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            // All conditions below are ANDed, so a PNR that misses any one of them is not listed.
            // The reservationSystems list used here also drives inquiriesSubquery.
            case USER_SEGMENTS_BOOKABLE: {
                builder.setProjectionMap(ordersSegmentsProjection);
                builder.setTables(
                    "PnrsView LEFT JOIN Users ON user_id = pnr_user_id LEFT JOIN Orders ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                        + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                        + " JOIN Trips ON folder_id = trip_folder_id"
                        + " JOIN TravellersView ON traveller_id = trip_traveller_id"
                        + " JOIN SegmentsView ON segment_trip_id = trip_id"
                        + " LEFT JOIN Conditions ON segment_condition_id = condition_id"
                        + " LEFT JOIN Cuis ON segment_cui_id = cui_id");

                // Unpaid, non-expired segments of a supported reservation system whose order is
                // at most booked and whose inquiry is absent, refused or expired while pending.
                builder.appendWhere(SqlHelper.and("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)),
                                                  "pnr_is_paid = 0",
                                                  SqlHelper.inClause("pnr_reservation_system", Stream.of(reservationSystems).map(PaymentSystem.TO_RAW_FUNCTION).collect(Collectors.toList())),
                                                  "pnr_ticket_expiration_date > (1000 * strftime('%s', 'now'))",
                                                  SqlHelper.or("order_id ISNULL",
                                                      "order_status = '" + Order.OrderStatus.BOOKED.getWireValue() + "'"),
                                                  SqlHelper.or("inquiry_id ISNULL",
                                                                "inquiry_status = '" + Inquiry.InquiryStatus.REFUSED.getApiValue() + "'",
                                      SqlHelper.and("inquiry_status = '" + Inquiry.InquiryStatus.PENDING.getApiValue() + "'",
                                                    "inquiry_expiration_date <= (1000 * strftime('%s', 'now'))")),
                                                  "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            // A segment counts as a ticket when any one of these holds: its PNR is paid, its order
            // is PAID, or its inquiry is ACCEPTED or PENDING. A booked PNR that meets none of them
            // is excluded.
            case USER_SEGMENTS_TICKETS: {
                builder.setProjectionMap(ordersSegmentsProjection);

                builder.setTables(
                    "PnrsView LEFT JOIN Users ON user_id = pnr_user_id LEFT JOIN Orders ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                        + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                        + " JOIN Trips ON folder_id = trip_folder_id"
                        + " JOIN TravellersView ON traveller_id = trip_traveller_id"
                        + " JOIN SegmentsView ON segment_trip_id = trip_id"
                        + " LEFT JOIN Conditions ON segment_condition_id = condition_id"
                        + " LEFT JOIN Cuis ON segment_cui_id = cui_id");

                builder.appendWhere(SqlHelper.and("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)),
                                                  SqlHelper.or("pnr_is_paid != 0",
                                                                "order_status = '" + Order.OrderStatus.PAID.getWireValue() + "'",
                                                                SqlHelper.inArray("inquiry_status", new String[] {Inquiry.InquiryStatus.ACCEPTED.getApiValue(), Inquiry.InquiryStatus.PENDING.getApiValue()})),
                                                "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            case USER_SEGMENTS_OWN_TICKETS: {
                // This query is the same as for USER_SEGMENTS_TICKETS, in
                // addition to returning only segments linked to an owned
                // traveller.
                builder.setProjectionMap(ordersSegmentsProjection);

                builder.setTables(
                    "PnrsView LEFT JOIN Users ON user_id = pnr_user_id LEFT JOIN Orders ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                        + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                        + " JOIN Trips ON folder_id = trip_folder_id"
                        + " JOIN TravellersView ON traveller_id = trip_traveller_id"
                        + " JOIN SegmentsView ON segment_trip_id = trip_id"
                        + " LEFT JOIN Conditions ON segment_condition_id = condition_id"
                        + " LEFT JOIN Cuis ON segment_cui_id = cui_id");

                // Ownership is tested per folder. A segment passes when any trip of its folder has
                // an owned traveller, even if its own trip's traveller is not owned.
                builder.appendWhere(SqlHelper.and("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)),
                    "folder_id IN (SELECT folder_id FROM FoldersView"
                        + " JOIN Trips ON folder_id = trip_folder_id"
                        + " JOIN TravellersView ON traveller_id = trip_traveller_id"
                        + " WHERE traveller_is_owned= 1)",
                                                  SqlHelper.or("pnr_is_paid != 0",
                                                       "order_status = '" + Order.OrderStatus.PAID.getWireValue() + "'",
                                                       SqlHelper.inArray("inquiry_status", new String[] {Inquiry.InquiryStatus.ACCEPTED.getApiValue(), Inquiry.InquiryStatus.PENDING.getApiValue()})),
                                                "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            // Alarmable segments belong to the user and come from a paid and emitted PNR whose
            // order is absent or PAID. Their departure and arrival values must differ, so a NULL
            // in either also fails the != test. Their folder must hold at least one owned
            // traveller.
            case USER_SEGMENTS_ALARMABLE: {
                builder.setProjectionMap(ordersSegmentsProjection);
                builder.setTables(
                    "PnrsView LEFT JOIN Users ON user_id = pnr_user_id LEFT JOIN Orders ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                        + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                        + " JOIN Trips ON folder_id = trip_folder_id"
                        + " JOIN TravellersView ON traveller_id = trip_traveller_id"
                        + " JOIN SegmentsView ON segment_trip_id = trip_id"
                        + " LEFT JOIN Conditions ON segment_condition_id = condition_id"
                        + " LEFT JOIN Cuis ON segment_cui_id = cui_id");

                builder.appendWhere(SqlHelper.and("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)),
                                    "pnr_is_paid != 0",
                                    "pnr_is_emitted != 0",
                                    SqlHelper.or("order_id ISNULL",
                                                "order_status = '" + Order.OrderStatus.PAID.getWireValue() + "'"),
                                    "segment_departure_date != segment_arrival_date",
                                    "folder_id IN (SELECT folder_id FROM FoldersView"
                                        + " JOIN Trips ON folder_id = trip_folder_id"
                                        + " JOIN TravellersView ON traveller_id = trip_traveller_id"
                                        + " WHERE traveller_is_owned= 1)",
                                                  "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            // No id route exists for real-time segments, so both codes read the whole table.
            case SEGMENTS_REAL_TIME:
            case SEGMENTS_REAL_TIME_RAW: {
                builder.setProjectionMap(segmentsRealTimeProjection);
                builder.setTables("SegmentsRealTime");
                break;
            }
            case STATIONS:
            case STATIONS_RAW: {
                builder.setProjectionMap(stationsProjection);
                builder.setTables("Stations");
                break;
            }
            case STATIONS_ID: {
                builder.setProjectionMap(stationsProjection);
                builder.setTables("Stations");
                builder.appendWhere("station_id = " + DatabaseUtils.sqlEscapeString(Stations.idFromUri(uri)));
                break;
            }
            case SUGGESTED_STATIONS: {
                builder.setProjectionMap(suggestedStationsProjection);
                builder.setTables("Users JOIN SuggestedStationsView ON user_id = suggested_station_user_id");
                break;
            }
            case SUGGESTED_STATIONS_ID: {
                builder.setProjectionMap(suggestedStationsProjection);
                builder.setTables("Users JOIN SuggestedStationsView ON user_id = suggested_station_user_id");
                builder.appendWhere("suggested_station_id = '" + SuggestedStations.idFromUri(uri) + "'");
                break;
            }
            case SUGGESTED_STATIONS_RAW: {
                builder.setProjectionMap(suggestedStationsRawProjection);
                builder.setTables("SuggestedStations");
                break;
            }
            case SUGGESTED_TRAVELS: {
                builder.setProjectionMap(suggestedTravelsProjection);
                builder.setTables("Users JOIN SuggestedTravelsView ON user_id = suggested_travel_user_id");
                break;
            }
            case SUGGESTED_TRAVELS_ID: {
                builder.setProjectionMap(suggestedTravelsProjection);
                builder.setTables("Users JOIN SuggestedTravelsView ON user_id = suggested_travel_user_id");

                builder.appendWhere("suggested_travel_id = '" + SuggestedTravels.idFromUri(uri) + "'");
                break;
            }
            case SUGGESTED_TRAVELS_RAW: {
                builder.setProjectionMap(suggestedTravelsRawProjection);
                builder.setTables("SuggestedTravels");
                break;
            }
            case SUPERVISORS: {
                builder.setProjectionMap(supervisorsProjection);
                builder.setTables("Users JOIN Supervisors ON user_id = supervisor_user_id");
                break;
            }
            case SUPERVISORS_ID: {
                builder.setProjectionMap(supervisorsProjection);
                builder.setTables("Users JOIN Supervisors ON user_id = supervisor_user_id");
                builder.appendWhere("supervisor_id = " + DatabaseUtils.sqlEscapeString(Supervisors.idFromUri(uri)));
                break;
            }
            case SUPERVISORS_RAW: {
                builder.setProjectionMap(supervisorsRawProjection);
                builder.setTables("Supervisors");
                break;
            }
            case TRAVEL_DOCUMENTS: {
                builder.setProjectionMap(travelDocumentsProjection);
                builder.setTables("TravelDocuments");
                break;
            }
            case TRAVEL_DOCUMENTS_ID: {
                builder.setProjectionMap(travelDocumentsProjection);
                builder.setTables("TravelDocuments");
                builder.appendWhere("travel_document_id = " + DatabaseUtils.sqlEscapeString(TravelDocuments.idFromUri(uri)));
                break;
            }
            case TRAVEL_DOCUMENTS_RAW: {
                builder.setProjectionMap(travelDocumentsRawProjection);
                builder.setTables("TravelDocuments");
                break;
            }
            // The link table cannot be read on its own. Only TRAVEL_DOCUMENTS_SEGMENTS_RAW, which
            // joins both sides, is allowed.
            case TRAVEL_DOCUMENTS_SEGMENTS: {
                throw new UnknownUriException(uri, "No direct queries allowed");
            }
            case TRAVEL_DOCUMENTS_SEGMENTS_ID: {
                throw new UnknownUriException(uri, "No direct queries allowed");
            }
            // Despite the raw name, this route joins each link row to its travel document and its
            // segment. Link rows whose segment is absent from SegmentsView are dropped.
            case TRAVEL_DOCUMENTS_SEGMENTS_RAW: {
                builder.setProjectionMap(travelDocumentsSegmentsRawProjection);
                builder.setTables("TravelDocuments"
                                      + " JOIN TravelDocuments_Segments ON travel_document_id = travel_document_segment_travel_document_id"
                                      + " JOIN SegmentsView ON travel_document_segment_segment_id = segment_id");
                break;
            }
            // Passengers are pre-filtered to non-deleted ones and left-joined, but the following
            // inner join to Users on passenger_user_id needs a passenger row. Travellers without
            // such a passenger are therefore not returned.
            case TRAVELLERS: {
                builder.setProjectionMap(travellersProjection);
                builder.setTables(
                    "TravellersView LEFT JOIN (SELECT * FROM PassengersView WHERE PassengersView.sync_deleted_locally = 0) ON traveller_passenger_id = passenger_id"
                        + " JOIN Users ON user_id = passenger_user_id");

                break;
            }
            case TRAVELLERS_ID: {
                builder.setProjectionMap(travellersProjection);
                builder.setTables(
                    "TravellersView LEFT JOIN (SELECT * FROM PassengersView WHERE PassengersView.sync_deleted_locally = 0) ON traveller_passenger_id = passenger_id"
                        + " JOIN Users ON user_id = passenger_user_id");

                builder.appendWhere("traveller_id = " + DatabaseUtils.sqlEscapeString(Travellers.idFromUri(uri)));
                break;
            }
            case TRAVELLERS_RAW: {
                builder.setProjectionMap(travellersRawProjection);
                builder.setTables("Travellers");
                break;
            }
            case TRIPS: {
                builder.setProjectionMap(pnrTripsProjection);
                builder.setTables(
                    "PnrsView LEFT JOIN Users ON user_id = pnr_user_id LEFT JOIN Orders ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                        + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                        + " JOIN Trips ON folder_id = trip_folder_id"
                        + " JOIN TravellersView ON traveller_id = trip_traveller_id");

                builder.appendWhere(SqlHelper.and(SqlHelper.or("order_id ISNULL",
                                                               SqlHelper.inArray("order_status", new String[] {
                                                                                Order.OrderStatus.BOOKED.getWireValue(),
                                                                                Order.OrderStatus.PAID.getWireValue()})),
                                                "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            case TRIPS_ID: {
                builder.setProjectionMap(pnrTripsProjection);
                builder.setTables(
                    "PnrsView LEFT JOIN Users ON user_id = pnr_user_id LEFT JOIN Orders ON order_id = pnr_order_id"
                        + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                        + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                        + " JOIN Trips ON folder_id = trip_folder_id"
                        + " JOIN TravellersView ON traveller_id = trip_traveller_id");

                builder.appendWhere(SqlHelper.and("trip_id = " + DatabaseUtils.sqlEscapeString(Trips.idFromUri(uri)),
                                    SqlHelper.or("order_id ISNULL",
                                                 SqlHelper.inArray("order_status", new String[] {
                                                                Order.OrderStatus.BOOKED.getWireValue(),
                                                                Order.OrderStatus.PAID.getWireValue()})),
                                                 "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            // The last path segment is an inquiry id. This lists the trips of unpaid PNRs attached
            // to that inquiry, provided inquiriesSubquery keeps it. No user id is part of this
            // route.
            case TRIP_INQUIRY_SEGMENT: {
                builder.setProjectionMap(pnrTripsProjection);
                builder.setTables("Users JOIN PnrsView ON user_id = pnr_user_id"
                                      + " JOIN " + inquiriesSubquery() + " ON inquiry_id = pnr_inquiry_id"
                                      + " JOIN FoldersView ON pnr_id = folder_pnr_id"
                                      + " JOIN Trips ON folder_id = trip_folder_id"
                                      + " JOIN TravellersView ON trip_traveller_id = traveller_id");


                builder.appendWhere(SqlHelper.and("pnr_is_paid = 0",
                                    "inquiry_id = " + DatabaseUtils.sqlEscapeString(Trips.idSegmentFromUri(uri)),
                                    "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            case TRIPS_RAW: {
                builder.setProjectionMap(tripsRawProjection);
                builder.setTables("Trips");
                break;
            }
            case USERS:
            case USERS_RAW: {
                builder.setProjectionMap(usersProjection);
                builder.setTables("Users");
                break;
            }
            case USERS_ID: {
                builder.setProjectionMap(usersProjection);
                builder.setTables("Users");
                builder.appendWhere("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)));
                break;
            }
            case USER_AFTER_SALES_CHARGES: {
                builder.setProjectionMap(afterSalesChargesProjection);
                builder.setTables("Users JOIN AfterSalesCharges ON user_id = after_sales_charge_user_id");
                builder.appendWhere("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)));
                break;
            }
            case USER_COUPONS: {
                builder.setProjectionMap(couponsProjection);
                builder.setTables("Users JOIN Coupons ON user_id = coupon_user_id");
                builder.appendWhere("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)));
                break;
            }
            // Folder counterpart of USER_SEGMENTS_ALARMABLE: it compares folder dates instead of
            // segment dates and applies the same owned-traveller test per folder.
            case USER_FOLDERS_ALARMABLE: {

                builder.setProjectionMap(pnrsWithFoldersProjection);

                builder.setTables("PnrsView LEFT JOIN Users ON user_id = pnr_user_id"
                                      + " LEFT JOIN Orders ON order_id = pnr_order_id"
                                      + " LEFT JOIN InquiriesView ON inquiry_id = pnr_inquiry_id"
                                      + " JOIN FoldersView ON pnr_id = folder_pnr_id");

                builder.appendWhere(SqlHelper.and("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)),
                                    "pnr_is_paid != 0",
                                    "pnr_is_emitted != 0",
                                    SqlHelper.or("order_id ISNULL",
                                                 "order_status = '" + Order.OrderStatus.PAID.getWireValue() + "'"),
                                    "folder_departure_date != folder_arrival_date",
                                    "folder_id IN (SELECT folder_id FROM FoldersView"
                                        + " JOIN Trips ON folder_id = trip_folder_id"
                                        + " JOIN TravellersView ON traveller_id = trip_traveller_id"
                                        + " WHERE traveller_is_owned= 1)",
                                                  "PnrsView.sync_deleted_locally = 0"));

                break;
            }
            // Folder counterpart of USER_SEGMENTS_WAITING_INQUIRY: unpaid PNRs whose inquiry
            // passes inquiriesSubquery, one row per folder.
            case USER_FOLDERS_WAITING_INQUIRY: {
                builder.setProjectionMap(pnrsWithFoldersProjection);
                builder.setTables("Users JOIN PnrsView ON user_id = pnr_user_id"
                                      + " JOIN " + inquiriesSubquery() + " ON inquiry_id = pnr_inquiry_id"
                                      + " JOIN FoldersView ON pnr_id = folder_pnr_id");

                builder.appendWhere(SqlHelper.and("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)),
                                                  "pnr_is_paid = 0",
                                                  "PnrsView.sync_deleted_locally = 0"));
                break;
            }
            // Documents are linked to the user directly. Unlike IDENTIFICATION_DOCUMENTS, there is
            // no passenger join and no soft-delete test.
            case USER_IDENTIFICATION_DOCUMENTS: {
                builder.setProjectionMap(identificationDocumentsProjection);
                builder.setTables(
                    "Users JOIN IdentificationDocuments ON user_id = identification_document_user_id"
                        + " LEFT JOIN Addresses ON address_id = identification_document_address_id");

                builder.appendWhere("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)));
                break;
            }
            case USER_PASSENGERS: {
                builder.setProjectionMap(passengersProjection);
                builder.setTables("Users JOIN PassengersView ON user_id = passenger_user_id");
                builder.appendWhere(SqlHelper.and("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)),
                                                  "PassengersView.sync_deleted_locally = 0"));
                break;
            }
            // The outer join keeps a passenger without cards as one row with NULL card columns; a
            // passenger with three accepted cards yields three rows. The user lookup supplies the
            // references that cardsSubquery accepts.
            case USER_PASSENGERS_WITH_CARDS: {
                String userId = Users.idFromUri(uri);
                User user = findUser(userId);
                builder.setProjectionMap(passengersWithCardsProjection);
                builder.setTables("Users JOIN PassengersView ON user_id = passenger_user_id LEFT OUTER JOIN "
                                      + cardsSubquery(this.getContext(), user, true, false)
                                      + " ON passenger_id = card_passenger_id");
                builder.appendWhere(SqlHelper.and("user_id = " + DatabaseUtils.sqlEscapeString(userId),
                    "PassengersView.sync_deleted_locally = 0"));
                break;
            }
            // Joins only documents that have no type or a type IdentificationDocumentMetadata
            // lists for the user flag. Passengers without such a document still appear, with NULL
            // document and address columns.
            case USER_PASSENGERS_WITH_IDENTIFICATION_DOCUMENTS: {
                builder.setProjectionMap(passengersWithIdentificationDocumentsProjection);
                builder.setTables("Users JOIN PassengersView ON user_id = passenger_user_id"
                                      + " LEFT OUTER JOIN "
                                      + identificationDocumentsSubquery(this.getContext(), true, false)
                                      + " ON passenger_id = identification_document_passenger_id"
                                      + " LEFT OUTER JOIN Addresses ON identification_document_address_id = address_id");

                builder.appendWhere(SqlHelper.and("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)),
                    "PassengersView.sync_deleted_locally = 0"));
                break;
            }
            // Payment cards flagged sync_deleted_locally are hidden; a NULL flag also fails = 0.
            case USER_PAYMENT_CARDS: {
                builder.setProjectionMap(paymentCardsProjection);
                builder.setTables("Users JOIN PaymentCards ON user_id = payment_card_user_id");
                builder.appendWhere(SqlHelper.and("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)),
                                    "PaymentCards.sync_deleted_locally = 0"));
                break;
            }
            case USER_SUGGESTED_STATIONS: {
                builder.setProjectionMap(suggestedStationsProjection);
                builder.setTables("Users JOIN SuggestedStationsView ON user_id = suggested_station_user_id");
                builder.appendWhere("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)));
                break;
            }
            case USER_SUGGESTED_TRAVELS: {
                builder.setProjectionMap(suggestedTravelsProjection);
                builder.setTables("Users JOIN SuggestedTravelsView ON user_id = suggested_travel_user_id");
                builder.appendWhere("user_id = " + DatabaseUtils.sqlEscapeString(Users.idFromUri(uri)));
                break;
            }
            case ORGANIZATIONS_RAW:
            case ORGANIZATIONS: {
                builder.setProjectionMap(organizationsProjection);
                builder.setTables("Organizations");
                break;
            }
            case ORGANIZATIONS_ID: {
                builder.setProjectionMap(organizationsProjection);
                builder.setTables("Organizations");
                builder.appendWhere("organization_id = " + DatabaseUtils.sqlEscapeString(Organizations.idFromUri(uri)));
                break;
            }
            // Every registered route has a case above, so this is reached only when the matcher
            // returns NO_MATCH.
            default: {
                throw new UnknownUriException(uri);
            }
        }

        // The caller's projection, selection, arguments and sort order are applied on top of the
        // route's fixed clause, and count_limit may cap the row count.
        Cursor cursor = queryWithBuilder(uri, db, builder, projectionIn, selection, selectionArgs, sortOrder);
        return cursor;
    }
}
