/*
 * Models one train segment of a trip: fromCursor rebuilds it from a database row, toContentValues
 * writes it back to the same columns, and the getters turn it into UI text for the train, the
 * connection wait and the boarding period. The static comparators, predicate and mappers let
 * callers sort, filter and project lists of segments. The option queries all go through the
 * options group, which neither fromCursor nor toContentValues touches, so it must be set some
 * other way before they can return true. The column index constants must match the order of the
 * query projection that fromCursor reads.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.raldatra.android.R;
import com.raldatra.android.database.CursorReader;
import com.raldatra.android.http.JsonConverterFactory;
import com.raldatra.android.text.ResourceFormatter;
import com.raldatra.android.provider.TrainDescriptions;
import com.raldatra.android.util.DurationFormatter;
import com.raldatra.android.util.Moment;
import com.raldatra.android.util.ZonedTime;
import com.raldatra.android.util.function.Predicate;
import com.raldatra.android.util.function.ValueMapper;

import java.util.Comparator;

/**
 * The id written to the "id" column and read back from column 0 is inherited from BaseModel.
 */
public final class Segment extends BaseModel {
    /**
     * Column indexes for fromCursor; index 0 must be the segment id. Each date takes two columns,
     * the instant and its offset.
     */
    public static final int ARRIVAL_DATE_WHEN = 1;
    public static final int ARRIVAL_DATE_OFFSET = 2;
    public static final int ARRIVAL_STATION_ID = 3;
    public static final int BOARDING_PERIOD = 4;
    public static final int CAR = 5;
    public static final int CARRIER = 6;
    public static final int CONDITION_ID = 7;
    public static final int CUI_ID = 8;
    public static final int DEPARTURE_DATE_WHEN = 9;
    public static final int DEPARTURE_DATE_OFFSET = 10;
    public static final int DEPARTURE_STATION_ID = 11;
    public static final int DIGEST = 12;
    public static final int EXTRAS = 13;
    public static final int IDENTIFICATION_DOCUMENT = 14;
    public static final int IS_REFUNDABLE = 15;
    public static final int FORMATTED_SEATING = 16;
    public static final int SEAT = 17;
    public static final int SEAT_NOISE_COMFORT = 18;
    public static final int RESERVATION = 19;
    public static final int TRAIN_NAME = 20;
    public static final int TRAIN_NUMBER = 21;
    public static final int TRAVEL_CLASS = 22;
    /**
     * TRIP_ID is the highest index, so a cursor passed to fromCursor needs at least 24 columns (0
     * through 23), the id included.
     */
    public static final int TRIP_ID = 23;

    /**
     * Earlier departures sort first: if segment1 leaves one hour before segment2, the difference
     * is -3,600,000 ms and the signum is -1. Both departure dates must be non-null.
     */
    public static final Comparator<Segment> BY_DEPARTURE_DATE_COMPARATOR = new Comparator<Segment>() {
        @Override
        public int compare(Segment segment1, Segment segment2) {
            // Only the sign of the millisecond difference is returned, so large gaps keep their order.
            return Long.signum(segment1.departureDate.difference((Moment) segment2.departureDate));
        }
    };

    /**
     * Orders by departure time, then car, then seat; a null car or seat on either side stops that
     * step and may yield 0.
     */
    public static final Comparator<Segment> SIMILAR_SEGMENT_RESERVATION_COMPARATOR = new Comparator<Segment>() {
        // Used to order segments whose reservations look alike, so that equal departures are still
        // placed by car and seat.
        @Override
        public int compare(Segment lhs, Segment rhs) {
            final long offset = lhs.departureDate.difference((Moment) rhs.departureDate);
            int result = 0;

            if (offset != 0) {
                // Same sign reduction as BY_DEPARTURE_DATE_COMPARATOR; only the sign matters to callers
                // of a Comparator.
                result = Long.signum(offset);
            } else if (lhs.car != null && rhs.car != null && !lhs.car.equals(rhs.car)) {
                // Reached only when departures match and cars differ; equal cars fall through to
                // the seat check.
                result = lhs.car - rhs.car;
            } else if (lhs.seat != null && rhs.seat != null) {
                // Also reached when either car is null, because the car branch is skipped. For
                // example, seats 12 and 40 give -28.
                result = lhs.seat - rhs.seat;
            }

            // Stays 0 when departures match and no car or seat difference applies, for example
            // when a seat is missing on one side.
            return result;
        }
    };


    /**
     * A segment with null options fails this test, because hasReservationOption checks for null
     * options first.
     */
    public static final Predicate<Segment> WITH_RESERVATION_PREDICATE = new Predicate<Segment>() {
        @Override
        public boolean test(Segment input) {
            return input.hasReservationOption();
        }
    };

    /**
     * Each of these mappers returns the raw field, so a segment without a condition id, CUI id or
     * carrier maps to null.
     */
    public static final ValueMapper<Segment, String> GET_CONDITION_ID_FUNCTION = new ValueMapper<Segment, String>() {
        @Override
        public String apply(Segment input) {
            return input.conditionId;
        }
    };

    public static final ValueMapper<Segment, String> GET_CUI_ID_FUNCTION = new ValueMapper<Segment, String>() {
        @Override
        public String apply(Segment input) {
            return input.cuiId;
        }
    };

    public static final ValueMapper<Segment, Carrier> GET_CARRIER_FUNCTION = new ValueMapper<Segment, Carrier>() {
        @Override
        public Carrier apply(Segment input) {
            return input.carrier;
        }
    };

    public ZonedTime arrivalDate;
    public String arrivalStationId;
    public Integer boardingPeriod;
    public Integer car;
    public Carrier carrier;
    public String conditionId;
    public String cuiId;
    /**
     * Read by both comparators and by getWaitDurationAfterPreviousSegment, so it must be set
     * before a segment is sorted or compared.
     */
    public ZonedTime departureDate;
    public String departureStationId;
    public String digest;
    public Extra[] extras;
    public String formattedSeating;
    public IdentificationDocumentDisplay identificationDocument;
    public Boolean isRefundable;
    /**
     * Not stored by toContentValues or read by fromCursor, so a segment loaded from the database
     * has null options and every has*Option method returns false for it.
     */
    public OptionGroup options;
    public ReservationState reservation;
    public Integer seat;
    public String seatNoiseComfort;
    public String train;
    public String trainName;
    public String trainNumber;
    public TravelClass travelClass;
    public String tripId;

    @Override
    public ContentValues toContentValues(boolean forPersistence) {
        final ContentValues values = new ContentValues();

        values.put("id", id);
        // Arrival and departure dates must be set here; a null one throws.
        values.put("segment_arrival_date", arrivalDate.millis);
        values.put("segment_arrival_timezone", arrivalDate.timezone);
        values.put("segment_arrival_station_id", arrivalStationId);
        // Boxed values such as boardingPeriod, car, seat and isRefundable are put as null when
        // unset, which leaves the column null.
        values.put("segment_boarding_period", boardingPeriod);
        values.put("segment_car", car);
        values.put("segment_carrier", carrier == null ? null : carrier.apiValue);
        values.put("segment_condition_id", conditionId);
        values.put("segment_cui_id", cuiId);
        values.put("segment_departure_date", departureDate.millis);
        values.put("segment_departure_timezone", departureDate.timezone);
        values.put("segment_departure_station_id", departureStationId);
        values.put("segment_digest", digest);
        // Extras and the identification document are stored as JSON text and parsed back in
        // fromCursor.
        values.put("segment_extras", extras == null ? null : JsonConverterFactory.GSON.toJson(extras));
        values.put("segment_identification_document", identificationDocument == null ? null : JsonConverterFactory.GSON.toJson(identificationDocument, IdentificationDocumentDisplay.class));
        values.put("segment_is_refundable", isRefundable);
        values.put("segment_formatted_seating", formattedSeating);
        values.put("segment_reservation", reservation == null ? null : reservation.apiValue);

        values.put("segment_seat", seat);
        // Column name spelling must match the table schema.
        values.put("segment_seat_noise_confort", seatNoiseComfort);
        values.put("segment_train_name", trainName);
        values.put("segment_train_number", trainNumber);
        values.put("segment_travel_class", travelClass == null ? null : travelClass.apiValue);
        values.put("segment_trip_id", tripId);

        return values;
    }

    /**
     * Reads columns by the index constants rather than by name. A projection in a different order
     * would fill the fields with the wrong columns without failing.
     */
    public static Segment fromCursor(Cursor cursor, CursorReader cursorReader) {
        Segment result = null;

        // Returns null when the id column is null, as in a join with no matching segment.
        if (!cursorReader.isNull(cursor, 0)) {
            result = new Segment();
            result.id = cursorReader.getString(cursor, 0);
            // The arrival time is rebuilt from the instant column and its offset column, which is
            // the pair that toContentValues writes.
            result.arrivalDate = cursorReader.getZonedTime(cursor, ARRIVAL_DATE_WHEN, ARRIVAL_DATE_OFFSET);
            result.arrivalStationId = cursorReader.getString(cursor, ARRIVAL_STATION_ID);
            result.boardingPeriod = cursorReader.getInteger(cursor, BOARDING_PERIOD);
            result.car = cursorReader.getInteger(cursor, CAR);
            result.carrier = cursorReader.getCarrier(cursor, CARRIER);
            result.conditionId = cursorReader.getString(cursor, CONDITION_ID);
            result.cuiId = cursorReader.getString(cursor, CUI_ID);
            result.departureDate = cursorReader.getZonedTime(cursor, DEPARTURE_DATE_WHEN, DEPARTURE_DATE_OFFSET);
            result.departureStationId = cursorReader.getString(cursor, DEPARTURE_STATION_ID);
            result.digest = cursorReader.getString(cursor, DIGEST);

            final String extras = cursorReader.getString(cursor, EXTRAS);
            // An empty string counts as no extras, so extras stays null.
            if (!TextUtils.isEmpty(extras)) {
                // Gson parses the JSON array written by toContentValues back into an Extra array.
                result.extras = JsonConverterFactory.GSON.fromJson(extras, Extra[].class);
            }

            final String identificationDocument = cursorReader.getString(cursor, IDENTIFICATION_DOCUMENT);
            // Unlike extras, only null is skipped here; an empty string goes to Gson.
            if (identificationDocument != null) {
                result.identificationDocument = JsonConverterFactory.GSON.fromJson(identificationDocument, IdentificationDocumentDisplay.class);
            }

            // May stay null when the column is null, so callers must not unbox isRefundable
            // without a check.
            result.isRefundable = cursorReader.getBoolean(cursor, IS_REFUNDABLE);
            result.formattedSeating = cursorReader.getString(cursor, FORMATTED_SEATING);
            result.reservation = cursorReader.getReservationState(cursor, RESERVATION);
            result.seat = cursorReader.getInteger(cursor, SEAT);
            result.seatNoiseComfort = cursorReader.getString(cursor, SEAT_NOISE_COMFORT);
            result.trainName = cursorReader.getString(cursor, TRAIN_NAME);
            result.trainNumber = cursorReader.getString(cursor, TRAIN_NUMBER);
            result.travelClass = cursorReader.getTravelClass(cursor, TRAVEL_CLASS);
            result.tripId = cursorReader.getString(cursor, TRIP_ID);
        }

        return result;
    }

    /**
     * Joins the train name, the train number and the carrier's label into one line of text. A null
     * carrier is passed to Carrier.getLabel as it is.
     */
    public CharSequence getTrainDescription(Context context) {
        final CharSequence carrierLabel = Carrier.getLabel(context, carrier);
        return TrainDescriptions.format(trainName, trainNumber, carrierLabel);
    }

    /**
     * previousSegment must be non-null and have an arrival date. For example, an arrival at 10:15
     * and a departure at 10:40 give 1,500,000 ms, which DurationFormatter formats and the string
     * resource receives as "time".
     */
    public CharSequence getWaitDurationAfterPreviousSegment(Context context, Segment previousSegment) {
        // Time between the previous segment's arrival and this departure; negative if they
        // overlap.
        final long duration = departureDate.difference((Moment) previousSegment.arrivalDate);
        final String durationAsString = DurationFormatter.format(context, duration);
        return ResourceFormatter.format(context, R.string.ui_android_pnr_connectionTime)
                .with("time", durationAsString)
                .build();
    }

    public CharSequence getBoardingPeriodLabel(Context context) {
        // Zero, negative or missing boarding periods produce no label.
        if (boardingPeriod == null || boardingPeriod <= 0) {
            return null;
        }

        // For example, a boardingPeriod of 20 fills the "minutes" placeholder with 20.
        return ResourceFormatter.format(context, R.string.ui_android_pnr_boardingPeriod)
                .with("minutes", boardingPeriod)
                .build();
    }

    public boolean hasOption() {
        // Each check needs options to be non-null; without it the segment has no option at all.
        return options != null && (options.hasExtraOption() || options.hasReservationOption() || options.hasZoneOption() || options.hasSeatOption() || options.hasFaceForwardOption() || options.hasWomenOnlyOption());
    }

    /**
     * Covers the zone, seat, women-only and face-forward options. Together with
     * hasAnyOtherOptionThanSeating (extra and reservation), it covers exactly the six kinds that
     * hasOption checks.
     */
    public boolean hasAnySeatingOption() {
        return options != null && (options.hasZoneOption() || options.hasSeatOption() || options.hasWomenOnlyOption() || options.hasFaceForwardOption());
    }

    public boolean hasAnyOtherOptionThanSeating() {
        return options != null && (options.hasExtraOption() || options.hasReservationOption());
    }

    /**
     * Each single-option query below checks for null options first, so it returns false instead of
     * throwing when options were never set.
     */
    public boolean hasExtraOption() {
        return options != null && options.hasExtraOption();
    }

    public boolean hasFaceForwardOption() {
        return options != null && options.hasFaceForwardOption();
    }

    public boolean hasReservationOption() {
        return options != null && options.hasReservationOption();
    }

    public boolean hasSeatOption() {
        return options != null && options.hasSeatOption();
    }

    public boolean hasWomenOnlyOption() {
        return options != null && options.hasWomenOnlyOption();
    }

    public boolean hasZoneOption() {
        return options != null && options.hasZoneOption();
    }
}
