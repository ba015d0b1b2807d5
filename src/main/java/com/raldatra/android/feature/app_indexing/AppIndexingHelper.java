/*
 * Rebuilds the device's Firebase app index from the current user's reservation folders.
 * indexReservations checks Play Services, removes all existing indexables, then, for a non-visitor
 * account, queries the provider with the fixed projection in ReservationColumns. Each row becomes
 * a TrainReservation indexable through the private build helpers, which all read the same cursor
 * positioned on the current row. Results are gathered in a list and sent in one update after the
 * cursor is closed; an exception stops collection, but rows already built are still sent.
 */
package com.raldatra.android.feature.app_indexing;

import android.content.Context;
import android.database.Cursor;

import com.raldatra.android.R;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.AccountsModule;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.database.DbUtils;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.format.DateFormatter;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.PlayServicesUtils;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.uri.TicketsUriBuilder;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseAppIndexingException;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.IndexableBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AppIndexingHelper {

    private static final String TAG = Logger.truncateTag("AppIndexingHelper");

    /**
     * Used for resource strings, date formatting, the content resolver and the Firebase instances.
     */
    private final Context context;

    public AppIndexingHelper(Context context) {
        this.context = context;
    }

    /**
     * Builds a station indexable.
     */
    private Indexable buildStation(Cursor cursor, int nameColumn, int latitudeColumn, int longitudeColumn)
        throws FirebaseAppIndexingException {
        // Column indexes are parameters, so the same method builds both the departure and the
        // arrival station from one row.
        final IndexableBuilder station = new Indexable.Builder("TrainStation").put("name",
            cursor.getString(nameColumn));

        // Optional geo coordinates
        final Double latitude = CursorUtils.getDoubleOrNull(cursor, latitudeColumn);
        final Double longitude = CursorUtils.getDoubleOrNull(cursor, longitudeColumn);
        // The geo node is added only when both coordinates are present; a row with just one of
        // them gets no coordinates at all.
        if (latitude != null && longitude != null) {
            station.put("geo", new Indexable.Builder("GeoCoordinates").put("latitude",
                String.valueOf(latitude)).put("longitude", String.valueOf(longitude)).build());
        }

        return station.build();
    }

    /**
     * Builds a trip indexable.
     */
    private Indexable buildTrip(Cursor cursor) throws FirebaseAppIndexingException {
        // Dates are read by column name, unlike stations, which are read by index; these names
        // must stay in step with COLUMNS.
        final ZonedInstant arrivalDate = CursorUtils.getZonedInstant(cursor, "folder_arrival_date",
            "folder_arrival_timezone");
        final ZonedInstant departureDate = CursorUtils.getZonedInstant(cursor, "folder_departure_date",
            "folder_departure_timezone");

        // Stations here use the plain station name columns, not the parent names that
        // indexReservations prefers for the title.
        return new Indexable.Builder("TrainTrip").put("arrivalStation", buildStation(cursor,
            ReservationColumns.FOLDER_ARRIVAL_STATION_NAME,
            ReservationColumns.FOLDER_ARRIVAL_STATION_LATITUDE, ReservationColumns.FOLDER_ARRIVAL_STATION_LONGITUDE)).put
                ("arrivalTime", arrivalDate.formatInOffset()).put("departureStation", buildStation(cursor,
                ReservationColumns.FOLDER_DEPARTURE_STATION_NAME,
                ReservationColumns.FOLDER_DEPARTURE_STATION_LATITUDE,
                ReservationColumns.FOLDER_DEPARTURE_STATION_LONGITUDE)).put("departureTime",
                departureDate.formatInOffset()).build();
    }

    /**
     * Builds the indexable description.
     */
    private String buildDescription(ZonedInstant dateDeparture, ZonedInstant dateArrival) {
        // The resource string's departureTime and arrivalTime placeholders are filled with
        // hour-and-minute text for each instant.
        return PlaceholderText.fromResource(context, R.string.ui_appIndexing_trainReservation_description).put
            ("departureTime", DateFormatter.formatHourMinuteAt(context,
                dateDeparture)).put("arrivalTime", DateFormatter.formatHourMinuteAt(context,
            dateArrival)).format();
    }

    /**
     * Builds the indexable total price information.
     */
    private Indexable buildPriceSpecification(Cursor cursor) {
        // Indexes 17 and 18 are folder_cents and folder_currency in COLUMNS; reordering COLUMNS
        // shifts them. The price is indexed in currency units, not cents.
        return new Indexable.Builder("PriceSpecification").put("price", cursor.isNull(17) ? null
            : BigDecimal.valueOf(cursor.getLong(17), 2).toPlainString()).put
            ("priceCurrency", cursor.getString(18)).build();
    }

    /**
     * Builds indexable metadata.
     */
    private Indexable.Metadata.Builder buildMetadata(Cursor cursor) {
        // Score is the row position, so under the ascending departure sort later trips score
        // higher: the first row gets 0, the third gets 2.
        return new Indexable.Metadata.Builder().setScore(cursor.getPosition()).setWorksOffline(true);
    }

    /**
     * Builds the indexable name.
     */
    private String buildName(String departureStation, String arrivalStation, ZonedInstant date) {
        // Fills the departureStation, arrivalStation and date placeholders, the date using the
        // long month format.
        return PlaceholderText.fromResource(context, R.string.ui_appIndexing_trainReservation_name).put
            ("departureStation", departureStation).put("arrivalStation", arrivalStation).put("date",
            DateFormatter.formatLongMonthDateAt(context, date)).format();
    }

    /**
     * Builds the indexable url.
     */
    private String buildUrl(Cursor cursor) {
        // Index 2 is pnr_public_token in COLUMNS and becomes the ticket reference; the direction
        // is read by column name.
        return new TicketsUriBuilder(context).setReference(cursor.getString(2)).setDirection(CursorUtils.getDirection
            (cursor, "folder_direction")).build().toString();
    }

    /**
     * Builds indexables for all the current reservations, and index them.
     */
    public void indexReservations() {
        // Without Play Services the method returns before touching the index, so existing entries
        // are left in place.
        if (!PlayServicesUtils.isAvailable(context)) {
            return;
        }

        // Clean everything first
        FirebaseAppIndex.getInstance(context).removeAll();

        // No current account => no indexing
        final Account2 account = AccountsModule.getInstance(context).getCurrentAccount();
        // A missing account is represented by the visitor account, not null.
        if (account.isVisitor()) {
            // Returns after removeAll, so a visitor ends up with an empty index.
            return;
        }

        // Build the indexables
        final List<Indexable> indexables = new ArrayList<>();
        Cursor cursor = null;
        try {
            // All integer column constants and the literal indexes used by the build helpers
            // depend on the order of COLUMNS in this projection.
            cursor = context.getContentResolver().query(ProviderContract.Users.alarmableFoldersUri(account.getUserId()),
                ReservationColumns.COLUMNS, null, null, ReservationColumns.FOLDER_DATE_SORT_ORDER);
            // The finally block still runs on this return, and the update below is skipped.
            if (cursor == null) {
                return;
            }

            while (cursor.moveToNext()) {
                // The parent station name is preferred for the title, falling back to the
                // station's own name when the parent is null.
                String departureStation = cursor.getString(ReservationColumns.FOLDER_DEPARTURE_STATION_PARENT_NAME);
                if (departureStation == null) {
                    departureStation = cursor.getString(ReservationColumns.FOLDER_DEPARTURE_STATION_NAME);
                }
                String arrivalStation = cursor.getString(ReservationColumns.FOLDER_ARRIVAL_STATION_PARENT_NAME);
                if (arrivalStation == null) {
                    arrivalStation = cursor.getString(ReservationColumns.FOLDER_ARRIVAL_STATION_NAME);
                }
                final ZonedInstant dateDeparture = CursorUtils.getZonedInstant(cursor,
                    "folder_departure_date", "folder_departure_timezone");
                final ZonedInstant dateArrival = CursorUtils.getZonedInstant(cursor, "folder_arrival_date",
                    "folder_arrival_timezone");

                // Index 1 is pnr_code in COLUMNS and is published as the reservation number.
                indexables.add(new Indexable.Builder("TrainReservation").setName(buildName(departureStation,
                    arrivalStation, dateDeparture)).setDescription(buildDescription(dateDeparture,
                    dateArrival)).setUrl(buildUrl(cursor)).setMetadata(buildMetadata(cursor)).put("bookingAgent",
                    context.getString(R.string.ui_appIndexing_bookingAgent)).put("reservationFor",
                    buildTrip(cursor)).put("reservationNumber", cursor.getString(1)).put("totalPrice",
                    buildPriceSpecification(cursor)).build());
            }
        } catch (Exception e) {
            // Any exception ends the loop; indexables added before it stay in the list and are
            // still sent below.
            Logger.logErrorWithThrowable(TAG, "Exception when creating indexables", e);
        } finally {
            // Runs on every path, including the early return on a null cursor.
            DbUtils.closeQuietly(cursor);
        }

        // Update with the created indexables
        if (!indexables.isEmpty()) {
            // An empty list skips the update; since removeAll already ran, the index then stays
            // empty.
            final Indexable[] indexablesArray = new Indexable[indexables.size()];
            indexables.toArray(indexablesArray);
            FirebaseAppIndex.getInstance(context).update(indexablesArray);
        }
    }

    private interface ReservationColumns {
        /**
         * Positions in this array define the integer constants below and the literal indexes 1, 2,
         * 17 and 18 used elsewhere in the class.
         */
        public static final String[] COLUMNS = new String[]{"pnr_id", "pnr_code",
            "pnr_public_token", "folder_id", "folder_departure_date",
            "folder_departure_timezone", "folder_departure_station_latitude",
            "folder_departure_station_longitude", "folder_departure_station_name",
            "folder_departure_station_parent_name", "folder_direction",
            "folder_arrival_date", "folder_arrival_timezone",
            "folder_arrival_station_latitude", "folder_arrival_station_longitude",
            "folder_arrival_station_name", "folder_arrival_station_parent_name",
            "folder_cents", "folder_currency"};

        public static final int FOLDER_DEPARTURE_STATION_LATITUDE = 6;
        public static final int FOLDER_DEPARTURE_STATION_LONGITUDE = 7;
        public static final int FOLDER_DEPARTURE_STATION_NAME = 8;
        public static final int FOLDER_DEPARTURE_STATION_PARENT_NAME = 9;

        public static final int FOLDER_ARRIVAL_STATION_LATITUDE = 13;
        public static final int FOLDER_ARRIVAL_STATION_LONGITUDE = 14;
        public static final int FOLDER_ARRIVAL_STATION_NAME = 15;
        public static final int FOLDER_ARRIVAL_STATION_PARENT_NAME = 16;

        /**
         * Rows sort by the departure date plus its timezone value; folder_id breaks ties between
         * equal sums.
         */
        public static final String FOLDER_DATE_SORT_ORDER =
            "(folder_departure_date + folder_departure_timezone) ASC, folder_id ASC";
    }
}
