/*
 * Rebuilds the device's app index with the current account's train reservations. On an update
 * action, updateIndex checks for Play services, connects a client with the AppIndex API and clears
 * the whole index. It then reads the account's folders, sorted by departure, and turns each row
 * into a TrainReservation indexable with nested TrainTrip, TrainStation, GeoCoordinates and
 * PriceSpecification entries. The collected indexables are pushed in a single update call. Every
 * column position in IndexableColumns must match the order of its projection.
 */
package com.raldatra.android.content;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.raldatra.android.R;
import com.raldatra.android.accounts.AccountSession;
import com.raldatra.android.app.AppIndexer;
import com.raldatra.android.app.BaseIntentService;
import com.raldatra.android.database.CursorDates;
import com.raldatra.android.database.Cursors;
import com.raldatra.android.provider.ProviderUris;
import com.raldatra.android.text.LocalizedText;
import com.raldatra.android.text.date.DateFormatter;
import com.raldatra.android.util.Logger;
import com.raldatra.android.util.PlayServicesUtils;
import com.raldatra.android.util.time.DateTimeValue;
import com.raldatra.android.util.url.TrainReservationUrlBuilder;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseAppIndexingException;
import com.google.firebase.appindexing.Indexable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppIndexingService extends BaseIntentService {

    private static final String TAG = Logger.tag("AppIndexingService");

    /**
     * Obtained in onCreate and used only to complete intents that carry the app's own update
     * action.
     */
    private AppIndexer appIndexer;

    public static Intent createUpdateIndexIntent(Context context) {
        // Only intents from this factory are completed through appIndexer in onHandleIntent; the
        // Firebase action also runs updateIndex but is not completed.
        return new Intent(context, AppIndexingService.class).setAction("com.raldatra.android.action.UPDATE_INDEX");
    }

    public AppIndexingService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appIndexer = AppIndexer.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // The try/finally makes the completion below run even when updateIndex throws.
        try {
            switch (intent.getAction()) {
                case "com.google.firebase.appindexing.UPDATE_INDEX":
                case "com.raldatra.android.action.UPDATE_INDEX": {
                    updateIndex();
                    break;
                }

                default: {
                    throw new UnsupportedOperationException("Unknown action: " + intent.getAction());
                }
            }

        } finally {
            // Only the app's own action is reported to appIndexer; an UPDATE_INDEX intent sent by
            // Firebase is not.
            if ("com.raldatra.android.action.UPDATE_INDEX".equals(intent.getAction())) {
                appIndexer.complete(intent);
            }
        }
    }

    private void updateIndex() {
        // Without Play services the existing index is left untouched.
        if (!PlayServicesUtils.isAvailable(this)) {
            // Nothing to do here
            return;
        }

        // Waits at most 3 seconds for the connection, blocking the worker thread meanwhile.
        final ConnectionResult result = new GoogleApiClient.Builder(this)
                .addApi(AppIndex.API)
                .build()
                .blockingConnect(3, TimeUnit.SECONDS);

        // A null or failed result returns before removeAll, so the previous index stays in place.
        if (result == null || !result.isSuccess()) {
            // Timeout or exception
            return;
        }

        // The index is cleared before the session check, so an invalid session leaves it empty.
        FirebaseAppIndex.getInstance().removeAll();

        final AccountSession session = getSession();
        if (session.isInvalid()) {
            return;
        }

        // Filled row by row. If building a row throws, the rows already built stay in the list and
        // are still pushed below.
        final List<Indexable> indexables = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Rows are sorted by departure date plus timezone and then by folder id. Each row's
            // position becomes its score, so the first row gets score 0 and the third gets 2.
            cursor = getContentResolver().query(ProviderUris.FOLDERS.byAccount(session.getUserId()),
                                                IndexableColumns.PROJECTION,
                                                null,
                                                null,
                                                "(folder_departure_date + folder_departure_timezone) ASC, folder_id ASC");

            // Returning here still passes through finally, and nothing is indexed.
            if (cursor == null) {
                return;
            }

            while (cursor.moveToNext()) {
                // build the reservation details (a train reservation)
                String departureStationName = cursor.getString(IndexableColumns.POS_DEPARTURE_STATION_PARENT_NAME);
                if (departureStationName == null) {
                    departureStationName = cursor.getString(IndexableColumns.POS_DEPARTURE_STATION_NAME);
                }
                String arrivalStationName = cursor.getString(IndexableColumns.POS_ARRIVAL_STATION_PARENT_NAME);
                if (arrivalStationName == null) {
                    arrivalStationName = cursor.getString(IndexableColumns.POS_ARRIVAL_STATION_NAME);
                }

                // The same date and timezone column pairs are read again inside
                // buildTrainTripIndexable.
                final DateTimeValue departureTime = CursorDates.readDateTime(cursor, "folder_departure_date", "folder_departure_timezone");
                final DateTimeValue arrivalTime = CursorDates.readDateTime(cursor, "folder_arrival_date", "folder_arrival_timezone");

                final String name = LocalizedText.of(this, R.string.ui_appIndexing_trainReservation_name)
                        .put("departureStation", departureStationName)
                        .put("arrivalStation", arrivalStationName)
                        .put("date", DateFormatter.formatDate(this, departureTime))
                        .format();

                final String description = LocalizedText.of(this, R.string.ui_appIndexing_trainReservation_description)
                        .put("departureTime", DateFormatter.formatTime(this, departureTime))
                        .put("arrivalTime", DateFormatter.formatTime(this, arrivalTime))
                        .format();

                // The price is folder_cents scaled by two decimals, so 1250 becomes "12.50", and a
                // null cents column gives a null price.
                final Indexable indexable = new Indexable.Builder("TrainReservation")
                        .setName(name)
                        .setDescription(description)
                        .setUrl(new TrainReservationUrlBuilder(this)
                                .setPublicToken(cursor.getString(IndexableColumns.POS_PUBLIC_TOKEN))
                                .setDirection(CursorDates.readDirection(cursor, "folder_direction"))
                                .build()
                                .toString())
                        .setMetadata(new Indexable.Metadata.Builder().setScore(cursor.getPosition()).setWorksOffline(true))
                        .put("bookingAgent", getString(R.string.ui_appIndexing_bookingAgent))
                        .put("reservationFor", buildTrainTripIndexable(cursor))
                        .put("reservationNumber", cursor.getString(IndexableColumns.POS_PNR_CODE))
                        .put("totalPrice", new Indexable.Builder("PriceSpecification")
                                .put("price", cursor.isNull(IndexableColumns.POS_PRICE) ? null
                                        : BigDecimal.valueOf(cursor.getLong(IndexableColumns.POS_PRICE), 2).toPlainString())
                                .put("priceCurrency", cursor.getString(IndexableColumns.POS_PRICE_CURRENCY))
                                .build())
                        .build();

                indexables.add(indexable);
            }

        } catch (Exception e) {
            // Any failure, including FirebaseAppIndexingException from the nested builders, ends
            // the loop at that row and is only logged.
            Logger.error(TAG, "Exception when creating indexables", e);

        } finally {
            Cursors.close(cursor);
        }

        // With no rows built, update is skipped and the index stays cleared.
        if (!indexables.isEmpty()) {
            FirebaseAppIndex.getInstance().update(indexables.toArray(new Indexable[indexables.size()]));
        }
    }

    /**
     * A helper method to build a TrainTrip indexable using information from the provided cursor.
     *
     * @param cursor the cursor to retrieve data from
     * @return the Indexable
     */
    private Indexable buildTrainTripIndexable(Cursor cursor) throws FirebaseAppIndexingException {
        // Reads the times from the same column pairs that updateIndex uses; only the station
        // entries and times go into the trip.
        final DateTimeValue tripArrivalTime = CursorDates.readDateTime(cursor, "folder_arrival_date", "folder_arrival_timezone");
        final DateTimeValue tripDepartureTime = CursorDates.readDateTime(cursor, "folder_departure_date", "folder_departure_timezone");

        return new Indexable.Builder("TrainTrip")
                .put("arrivalStation", buildTrainStationIndexable(cursor,
                                                                  IndexableColumns.POS_ARRIVAL_STATION_NAME,
                                                                  IndexableColumns.POS_ARRIVAL_STATION_LAT,
                                                                  IndexableColumns.POS_ARRIVAL_STATION_LON))
                .put("arrivalTime", tripArrivalTime.toIndexableValue())
                .put("departureStation", buildTrainStationIndexable(cursor,
                                                                    IndexableColumns.POS_DEPARTURE_STATION_NAME,
                                                                    IndexableColumns.POS_DEPARTURE_STATION_LAT,
                                                                    IndexableColumns.POS_DEPARTURE_STATION_LON))
                .put("departureTime", tripDepartureTime.toIndexableValue())
                .build();
    }

    /**
     * A helper method to build a TrainStation indexable using information from the provided cursor
     * and the provided field indexes.
     *
     * @param cursor        the cursor to retrieve data from
     * @param nameIndex     the index of the name field in the cursor
     * @param latitudeIndex the index of the latitude field in the cursor
     * @param longitudeIndex the index of the longitude field in the cursor
     * @return the Indexable
     */
    private Indexable buildTrainStationIndexable(Cursor cursor, int nameIndex, int latitudeIndex, int longitudeIndex) throws FirebaseAppIndexingException {
        // The name comes straight from the given column and is null when that column is null.
        final Indexable.Builder builder = new Indexable.Builder("TrainStation").put("name", cursor.getString(nameIndex));

        final Double latitude = CursorDates.readDouble(cursor, latitudeIndex);
        final Double longitude = CursorDates.readDouble(cursor, longitudeIndex);

        // Coordinates are added only when both are present: a latitude with a null longitude
        // yields a station with no geo entry.
        if (latitude != null && longitude != null) {
            builder.put("geo", new Indexable.Builder("GeoCoordinates").put("latitude", String.valueOf(latitude)).put("longitude", String.valueOf(longitude)).build());
        }

        return builder.build();
    }

    /**
     * Each POS_ constant is an index into PROJECTION; for example, POS_PRICE 17 is folder_cents
     * and POS_PRICE_CURRENCY 18 is folder_currency. Columns without a constant, such as dates and
     * direction, are read by name through CursorDates.
     */
    private interface IndexableColumns {

        String[] PROJECTION = new String[]{
                "pnr_id",
                "pnr_code",
                "pnr_public_token",
                "folder_id",
                "folder_departure_date",
                "folder_departure_timezone",
                "folder_departure_station_latitude",
                "folder_departure_station_longitude",
                "folder_departure_station_name",
                "folder_departure_station_parent_name",
                "folder_direction",
                "folder_arrival_date",
                "folder_arrival_timezone",
                "folder_arrival_station_latitude",
                "folder_arrival_station_longitude",
                "folder_arrival_station_name",
                "folder_arrival_station_parent_name",
                "folder_cents",
                "folder_currency",
        };

        int POS_PNR_CODE = 1;
        int POS_PUBLIC_TOKEN = 2;
        /**
         * Departure coordinates and names sit at 6 to 9 and arrival ones at 13 to 16, in the same
         * relative order, so reordering PROJECTION means updating every one of these values.
         */
        int POS_DEPARTURE_STATION_LAT = 6;
        int POS_DEPARTURE_STATION_LON = 7;
        int POS_DEPARTURE_STATION_NAME = 8;
        int POS_DEPARTURE_STATION_PARENT_NAME = 9;
        int POS_ARRIVAL_STATION_LAT = 13;
        int POS_ARRIVAL_STATION_LON = 14;
        int POS_ARRIVAL_STATION_NAME = 15;
        int POS_ARRIVAL_STATION_PARENT_NAME = 16;
        int POS_PRICE = 17;
        int POS_PRICE_CURRENCY = 18;
    }

}
