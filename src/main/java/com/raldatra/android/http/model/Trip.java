/*
 * Maps a trip between its Gson-annotated JSON form and a trip_-prefixed database row. Only id,
 * cents, currency, folder and passenger are stored. Dates, stations, segments, digest, local
 * amount and unsellable reasons come only from JSON and are null on a trip read from the database.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.stream.Mapper;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A trip is an itinerary assigned to a traveller and consisting of several segments. Trips can be
 * bundled into folders.
 */
public final class Trip extends BaseModel implements ContentValuesSource {
    /**
     * Extracts cents from trips.
     */
    public static final Mapper<Trip, Integer> CENTS_EXTRACTOR = new Mapper<Trip, Integer>() {
        @Override
        public Integer apply(Trip trip) {
            // Returns the boxed value as is, so a trip without cents yields null.
            return trip.cents;
        }
    };

    @SerializedName("cents")
    public Integer cents;

    @SerializedName("currency")
    public String currency;

    @SerializedName("local_amount")
    public Subunit localAmount;

    @SerializedName("local_currency")
    public String localCurrency;

    @SerializedName("folder_id")
    public String folderId;

    @SerializedName("passenger_id")
    public String passengerId;

    @SerializedName("segment_ids")
    public List<String> segmentIds;

    @SerializedName("arrival_station_id")
    public String arrivalStationId;

    /**
     * Both dates are ZonedInstant values. Unlike Order's payment date, they are not split into row
     * columns, so they exist only in the JSON form.
     */
    @SerializedName("arrival_date")
    public ZonedInstant arrivalDate;

    @SerializedName("departure_station_id")
    public String departureStationId;

    @SerializedName("departure_date")
    public ZonedInstant departureDate;

    @SerializedName("digest")
    public String digest;

    @SerializedName("short_unsellable_reason")
    public String shortUnsellableReason;

    @SerializedName("long_unsellable_reason")
    public String longUnsellableReason;

    /**
     * Reads a trip from the database.
     * @param cursor The cursor to read.
     * @return A trip.
     */
    public static Trip fromCursor(Cursor cursor) {
        Trip trip = new Trip();
        trip.id = CursorUtils.getString(cursor, "trip_id");
        trip.cents = CursorUtils.getInteger(cursor, "trip_cents");
        trip.currency = CursorUtils.getString(cursor, "trip_currency");
        trip.folderId = CursorUtils.getString(cursor, "trip_folder_id");
        // The column name differs from the field name; toContentValues writes the same
        // trip_traveller_id column.
        trip.passengerId = CursorUtils.getString(cursor, "trip_traveller_id");
        return trip;
    }

    @Override
    public ContentValues toContentValues(boolean withPrimaryKey) {
        // withPrimaryKey does not change the columns, and trip_id is always written.
        ContentValues row = new ContentValues();
        row.put("trip_id", id);
        row.put("trip_cents", cents);
        row.put("trip_currency", currency);
        row.put("trip_folder_id", folderId);
        row.put("trip_traveller_id", passengerId);
        return row;
    }
}
