/*
 * Models one leg of a booked trip. Gson fills the public fields from API JSON, toContentValues
 * writes them to "segment_"-prefixed database columns, and fromCursor reads them back. Dates are
 * split into millis and offset columns, and nested objects are kept as JSON text through
 * ApiClient.GSON. Delay and cancellation checks come in two layers: the plain methods read the
 * stored disruption, while the "Realtime" methods ask a RealTimeResolver that is built on each
 * call with a carrier whitelist taken from a Leanplum variable. Those checks decide the Notice
 * returned by createNotice and the connection-time texts, and the static comparators, mappers and
 * predicates expose the same fields and checks to sorting and stream code.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;

import com.raldatra.android.R;
import com.raldatra.android.analytics.leanplum.LeanplumVariables;
import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.feature.journey_tracker.CarrierWhitelist;
import com.raldatra.android.feature.realtime.RealTimeInfo;
import com.raldatra.android.feature.realtime.RealTimeResolver;
import com.raldatra.android.feature.realtime.RealTimeWindow;
import com.raldatra.android.http.ApiClient;
import com.raldatra.android.model.Notice;
import com.raldatra.android.provider.ProviderContract;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.text.SpannedBuilder;
import com.raldatra.android.text.format.DurationFormatter;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class TrainSegment extends BaseModel implements ContentValuesSource {

    /**
     * Orders by scheduled departure. Long.signum turns the long difference from minus into -1, 0
     * or 1, so a large gap cannot change sign the way a narrowing cast to int could.
     */
    public static final Comparator<TrainSegment> BY_DEPARTURE_DATE = new Comparator<TrainSegment>() {
        public int compare(TrainSegment s1, TrainSegment s2) {
            return Long.signum(s1.departureDate.minus(s2.departureDate));
        }
    };

    public static final Comparator<TrainSegment> BY_DEPARTURE_THEN_CAR_SEAT = new Comparator<TrainSegment>() {
        public int compare(TrainSegment s1, TrainSegment s2) {
            // Departure decides first; car and then seat only break ties. Each tie-breaker applies
            // only when both values are non-null, so a missing car falls through to the seat check
            // and a missing seat makes the pair compare equal. Cars and seats compare as strings,
            // so car "10" sorts before car "9".
            final long dd = s1.departureDate.minus(s2.departureDate);
            if (dd != 0) {
                return Long.signum(dd);
            }
            if (s1.car != null && s2.car != null && !s1.car.equals(s2.car)) {
                return s1.car.compareTo(s2.car);
            }
            if (s1.seat != null && s2.seat != null) {
                return s1.seat.compareTo(s2.seat);
            }
            return 0;
        }
    };

    /**
     * Each mapper returns its field exactly as stored, null included, so stream code using them
     * must expect nulls.
     */
    public static final Mapper<TrainSegment, Carrier> CARRIER = new Mapper<TrainSegment, Carrier>() {
        @Override
        public Carrier apply(TrainSegment input) {
            return input.carrier;
        }
    };

    public static final Mapper<TrainSegment, Integer> CO2_EMISSION = new Mapper<TrainSegment, Integer>() {
        @Override
        public Integer apply(TrainSegment input) {
            return input.co2Emission;
        }
    };

    public static final Mapper<TrainSegment, String> CUI_ID = new Mapper<TrainSegment, String>() {
        @Override
        public String apply(TrainSegment input) {
            return input.cuiId;
        }
    };

    public static final Mapper<TrainSegment, String> DIGEST = new Mapper<TrainSegment, String>() {
        @Override
        public String apply(TrainSegment input) {
            return input.digest;
        }
    };

    /**
     * Delegates to isOngoing, which reads the clock, so the same segment can pass or fail
     * depending on when the stream runs.
     */
    public static final Predicate<TrainSegment> IS_ONGOING = new Predicate<TrainSegment>() {
        @Override
        public boolean test(TrainSegment value) {
            return value.isOngoing();
        }
    };

    /**
     * Calling equals on the constant means a null travelClass fails the test instead of throwing;
     * FIRST_CLASS works the same way.
     */
    public static final Predicate<TrainSegment> ECONOMY = new Predicate<TrainSegment>() {
        @Override
        public boolean test(TrainSegment value) {
            return PnrTravelClass.ECONOMY_CLASS.equals(value.travelClass);
        }
    };

    public static final Predicate<TrainSegment> FIRST_CLASS = new Predicate<TrainSegment>() {
        @Override
        public boolean test(TrainSegment value) {
            return PnrTravelClass.FIRST_CLASS.equals(value.travelClass);
        }
    };

    /**
     * Identity comparison on transportationMean; a null value matches neither COACH nor TRAIN.
     */
    public static final Predicate<TrainSegment> COACH = new Predicate<TrainSegment>() {
        @Override
        public boolean test(TrainSegment value) {
            return value.transportationMean == TransportType.COACH;
        }
    };

    public static final Predicate<TrainSegment> TRAIN = new Predicate<TrainSegment>() {
        @Override
        public boolean test(TrainSegment value) {
            return value.transportationMean == TransportType.TRAIN;
        }
    };

    /**
     * Only a value identical to Boolean.TRUE passes, and null counts as false.
     */
    public static final Predicate<TrainSegment> LONG_RANGE = new Predicate<TrainSegment>() {
        @Override
        public boolean test(TrainSegment value) {
            return value.isLongRangeCoach == Boolean.TRUE;
        }
    };

    /**
     * Twenty minutes (1,200,000 ms), added on top of the boarding period in isWithinTransferWindow
     * only; isOngoing leaves it out.
     */
    private static final long BOARDING_MARGIN_MILLIS = TimeUnit.MINUTES.toMillis(20);
    /**
     * Zero, so isConnectionFeasible compares the connection gap directly against 0 ms.
     */
    private static final long CONNECTION_SLACK_MILLIS = TimeUnit.MINUTES.toMillis(0);

    /**
     * Persisted as two columns, epoch millis and offset. toContentValues and isOvernight read its
     * millis directly, so it must be non-null there, as must departureDate.
     */
    @SerializedName("arrival_date")
    public ZonedInstant arrivalDate;

    @SerializedName("arrival_station_id")
    public String arrivalStationId;

    /**
     * Minutes, converted with TimeUnit.MINUTES. It moves the start of the isOngoing and
     * isWithinTransferWindow windows earlier, and null counts as zero.
     */
    @SerializedName("boarding_period")
    public Integer boardingPeriod;

    @SerializedName("brand")
    public TrainBrand brand;

    /**
     * Compared as a plain string in BY_DEPARTURE_THEN_CAR_SEAT, as is seat.
     */
    @SerializedName("car")
    public String car;

    @SerializedName("carrier")
    public Carrier carrier;

    @SerializedName("co2_emission")
    public Integer co2Emission;

    @SerializedName("condition_id")
    public String conditionId;

    @SerializedName("cui_id")
    public String cuiId;

    @SerializedName("departure_date")
    public ZonedInstant departureDate;

    @SerializedName("departure_station_id")
    public String departureStationId;

    @SerializedName("digest")
    public String digest;

    /**
     * Has no SerializedName. fromCursor fills it through SegmentRealTime.fromCursor from the same
     * row, and every stored delay and cancellation check reads it.
     */
    public SegmentRealTime disruption;

    /**
     * Persisted as JSON text through ApiClient.GSON, like identificationDocument and
     * onboardServices; a null value is written as a null column.
     */
    @SerializedName("extras")
    public List<Extra> extras;

    @SerializedName("identification_document")
    public DocumentTypeLabel identificationDocument;

    @SerializedName("is_long_range_coach")
    public Boolean isLongRangeCoach;

    @SerializedName("is_refundable")
    public Boolean isRefundable;

    @SerializedName("onboard_services")
    public WifiInfo2 onboardServices;

    @SerializedName("formatted_seating")
    public String formattedSeating;

    @SerializedName("comfort_class_ids")
    public List<String> comfortClassIds;

    @SerializedName("seat")
    public String seat;

    @SerializedName("seat_noise_comfort")
    public String seatNoiseComfort;

    @SerializedName("seat_type")
    public SeatType seatType;

    @SerializedName("reservation")
    public ReservationStatus reservation;

    @SerializedName("train_name")
    public String trainName;

    @SerializedName("train_number")
    public String trainNumber;

    @SerializedName("travel_class")
    public PnrTravelClass travelClass;

    @SerializedName("trip_id")
    public String tripId;

    @SerializedName("transportation_mean")
    public TransportType transportationMean;

    /**
     * Builds a segment from the cursor's current row, using the column names that toContentValues
     * writes. Enum-like fields go through each type's fromValue, fromSerializedName or parse
     * helper, and nested objects are parsed from JSON text.
     */
    public static TrainSegment fromCursor(Cursor cursor) {
        TrainSegment segment = new TrainSegment();
        segment.id = CursorUtils.getString(cursor, "segment_id");
        segment.arrivalDate = CursorUtils.getZonedInstant(cursor, "segment_arrival_date", "segment_arrival_timezone");
        segment.arrivalStationId = CursorUtils.getString(cursor, "segment_arrival_station_id");
        segment.boardingPeriod = CursorUtils.getInteger(cursor, "segment_boarding_period");
        segment.brand = TrainBrand.fromValue(CursorUtils.getString(cursor, "segment_brand"));
        segment.car = CursorUtils.getString(cursor, "segment_car");
        segment.carrier = Carrier.fromSerializedName(CursorUtils.getString(cursor, "segment_carrier"));
        segment.co2Emission = CursorUtils.getInteger(cursor, "segment_co2_emission");
        segment.conditionId = CursorUtils.getString(cursor, "segment_condition_id");
        segment.cuiId = CursorUtils.getString(cursor, "segment_cui_id");
        segment.departureDate = CursorUtils.getZonedInstant(cursor, "segment_departure_date", "segment_departure_timezone");
        segment.departureStationId = CursorUtils.getString(cursor, "segment_departure_station_id");
        segment.digest = CursorUtils.getString(cursor, "segment_digest");
        // This is the same Gson instance toContentValues serializes with, so the stored JSON
        // shapes match in both directions.
        final Gson gson = ApiClient.GSON;
        segment.extras = gson.fromJson(CursorUtils.getString(cursor, "segment_extras"), Extra.LIST_TYPE);
        segment.identificationDocument = gson.fromJson(CursorUtils.getString(cursor, "segment_identification_document"), DocumentTypeLabel.class);
        segment.isRefundable = CursorUtils.getBoolean(cursor, "segment_is_refundable");
        segment.onboardServices = gson.fromJson(CursorUtils.getString(cursor, "segment_onboard_services"), WifiInfo2.class);
        segment.formattedSeating = CursorUtils.getString(cursor, "segment_formatted_seating");
        segment.reservation = ReservationStatus.fromValue(CursorUtils.getString(cursor, "segment_reservation"));
        segment.seat = CursorUtils.getString(cursor, "segment_seat");
        segment.seatNoiseComfort = CursorUtils.getString(cursor, "segment_seat_noise_comfort");
        segment.seatType = SeatType.fromValue(CursorUtils.getString(cursor, "segment_seat_type"));
        segment.trainName = CursorUtils.getString(cursor, "segment_train_name");
        segment.trainNumber = CursorUtils.getString(cursor, "segment_train_number");
        segment.travelClass = PnrTravelClass.fromValue(CursorUtils.getString(cursor, "segment_travel_class"));
        segment.tripId = CursorUtils.getString(cursor, "segment_trip_id");
        // Disruption columns come from the same row, so the delay checks work on a segment loaded
        // from the database.
        segment.disruption = SegmentRealTime.fromCursor(cursor);
        segment.transportationMean = TransportType.parse(CursorUtils.getString(cursor, "segment_transportation_mean"));
        return segment;
    }

    /**
     * Uses the resolver's departure info for the window. When the resolver returns null, the
     * result falls back to the stored isDepartureDelayed.
     */
    public boolean isDepartureDelayedRealtime(RealTimeWindow window) {
        RealTimeInfo info = new RealTimeResolver(new CarrierWhitelist(LeanplumVariables.journeyTrackerCarriersCommaSeparated))
            .getDeparture(window, this);
        return info != null ? info.isDelayed() : isDepartureDelayed();
    }

    /**
     * Gap is the next segment's realtime departure minus this segment's realtime arrival, and the
     * method returns true when the gap is at or below CONNECTION_SLACK_MILLIS (0). Example:
     * arrival 10:15 and next departure 10:10 give a gap of -5 min, so the result is true. Callers
     * treat true as a lost connection: connectionTimeTextRealtime shows the impossible-connection
     * text, and createDelayNotice picks the missing-connection help link.
     */
    public boolean isConnectionFeasible(TrainSegment nextSegment, RealTimeWindow realTimeWindow) {
        final long connection = nextSegment.getDepartureDateRealtime(realTimeWindow).minus(getArrivalDateRealtime(realTimeWindow));
        return connection <= CONNECTION_SLACK_MILLIS;
    }

    /**
     * Runs the same check with RealTimeWindow.EMPTY. The result then rests on whatever the
     * resolver returns for an empty window, or on the stored delays when it returns no real time.
     */
    private boolean isFeasibleWithDefaultRealtime(TrainSegment nextSegment) {
        return isConnectionFeasible(nextSegment, RealTimeWindow.EMPTY);
    }

    /**
     * True for any stored disruption type, even on overnight segments, unlike isCancelled and the
     * delay checks.
     */
    public boolean hasDisruption() {
        return disruption != null && disruption.disruptionType != null;
    }

    /**
     * Reads cancellation from the resolver's arrival info. Null info means not cancelled; there is
     * no fallback to the stored disruption.
     */
    public boolean isCancelledRealtime(RealTimeWindow window) {
        RealTimeInfo info = new RealTimeResolver(new CarrierWhitelist(LeanplumVariables.journeyTrackerCarriersCommaSeparated))
            .getArrival(window, this);
        return info != null && info.isCancelled();
    }

    /**
     * A stored CANCELLATION counts only when isOvernight is false.
     */
    public boolean isCancelled() {
        return !isOvernight() && disruption != null && disruption.disruptionType == SegmentRealTime.DisruptionType.CANCELLATION;
    }

    /**
     * Combines three sources: departure-side realtime cancellation, arrival-side realtime
     * cancellation, and stored cancellation.
     */
    public boolean isDisrupted(RealTimeWindow realTimeWindow) {
        return hasRealtimeCancellation(realTimeWindow) || isCancelledRealtime(realTimeWindow) || isCancelled();
    }

    /**
     * Same as isCancelledRealtime but reads the resolver's departure info instead of its arrival
     * info.
     */
    public boolean hasRealtimeCancellation(RealTimeWindow window) {
        final RealTimeInfo info = new RealTimeResolver(new CarrierWhitelist(LeanplumVariables.journeyTrackerCarriersCommaSeparated))
            .getDeparture(window, this);
        return info != null && info.isCancelled();
    }

    /**
     * True while the current time lies between (scheduled departure − 20 min − boarding period)
     * and the arrival including any stored delay. Example: departure 10:00 with boardingPeriod 10
     * opens the window at 9:30; arrival 12:00 with a stored 15 min delay closes it at 12:15.
     */
    public boolean isWithinTransferWindow() {
        long boardingPeriodMillis = boardingPeriod != null ? TimeUnit.MINUTES.toMillis(boardingPeriod) : 0;
        long boardingMarginMillis = BOARDING_MARGIN_MILLIS + boardingPeriodMillis;
        ZonedInstant realDeparture = departureDate != null
            ? ZonedInstant.of(departureDate.millis - boardingMarginMillis, departureDate.offset) : null;
        ZonedInstant realArrival = getArrivalDateWithDelay();
        if (realDeparture != null && realArrival != null) {
            long now = System.currentTimeMillis();
            return realDeparture.millis <= now && realArrival.millis >= now;
        }
        return false;
    }

    /**
     * Reads both dates' millis directly, so neither may be null. When this returns true,
     * isCancelled, isDepartureDelayed and isArrivalDelayed all return false, whatever the stored
     * disruption says.
     */
    public boolean isOvernight() {
        return ProviderContract.Segments.sameId(departureDate.millis, arrivalDate.millis);
    }

    /**
     * Writes every persisted field under the column names fromCursor reads. Dates are split into
     * millis and offset, enum-like fields go through their toValue, getSerializedName or toRaw
     * helpers, and nested objects become JSON or null.
     */
    @Override
    public ContentValues toContentValues(boolean trust) {
        ContentValues values = new ContentValues();
        values.put("segment_id", id);
        values.put("segment_arrival_date", arrivalDate.millis);
        values.put("segment_arrival_timezone", arrivalDate.offset);
        values.put("segment_arrival_station_id", arrivalStationId);
        values.put("segment_boarding_period", boardingPeriod);
        values.put("segment_brand", TrainBrand.toValue(brand));
        values.put("segment_car", car);
        values.put("segment_carrier", Carrier.getSerializedName(carrier));
        values.put("segment_co2_emission", co2Emission);
        values.put("segment_condition_id", conditionId);
        values.put("segment_cui_id", cuiId);
        values.put("segment_departure_date", departureDate.millis);
        values.put("segment_departure_timezone", departureDate.offset);
        values.put("segment_departure_station_id", departureStationId);
        values.put("segment_digest", digest);
        values.put("segment_extras", extras != null ? ApiClient.GSON.toJson(extras) : null);
        values.put("segment_identification_document",
            identificationDocument != null ? ApiClient.GSON.toJson(identificationDocument, DocumentTypeLabel.class) : null);
        values.put("segment_is_refundable", isRefundable);
        values.put("segment_onboard_services",
            onboardServices != null ? ApiClient.GSON.toJson(onboardServices) : null);
        values.put("segment_formatted_seating", formattedSeating);
        values.put("segment_reservation", ReservationStatus.toValue(reservation));
        values.put("segment_seat", seat);
        values.put("segment_seat_noise_comfort", seatNoiseComfort);
        values.put("segment_seat_type", SeatType.toValue(seatType));
        values.put("segment_train_name", trainName);
        values.put("segment_train_number", trainNumber);
        values.put("segment_travel_class", PnrTravelClass.toValue(travelClass));
        values.put("segment_trip_id", tripId);
        values.put("segment_transportation_mean", TransportType.toRaw(transportationMean));
        return values;
    }

    /**
     * The stored delay is checked first, so a delayed segment that the resolver also reports as
     * cancelled gets the delay notice. The method returns null when the segment is neither delayed
     * nor disrupted.
     */
    public Notice createNotice(Context context, TrainSegment nextSegment, RealTimeWindow window) {
        if (isDelayed()) {
            return createDelayNotice(context, nextSegment);
        }
        if (isDisrupted(window)) {
            return createCancelledNotice(context);
        }
        return null;
    }

    /**
     * Builds an ERROR-level notice whose text carries the train description, linked to the
     * cancellation help page.
     */
    private Notice createCancelledNotice(Context context) {
        final CharSequence cancelledNoticeText = PlaceholderText.fromResource(
            context, R.string.ui_pnr_disruptions_noticeCancelled)
            .put("train_desc", getTrainDescription(context))
            .build();
        final Uri cancelledNoticeUri = Uri.parse(context
            .getString(R.string.ui_pnr_disruptions_helpLinkCancelled));
        return new Notice(cancelledNoticeText, Notice.Level.ERROR, cancelledNoticeUri);
    }

    /**
     * Only called from createNotice after isDelayed() returned true, so disruption is non-null and
     * at least one delay is non-zero. The template depends on where the train is in time: before
     * its delayed departure, between departure and delayed arrival, or past arrival. It also
     * depends on which delay is reported and on whether a cause text exists.
     */
    private Notice createDelayNotice(Context context, TrainSegment nextSegment) {
        final CharSequence delayText;
        final long delayMillis;
        final int stringRes;
        final int helpLinkRes;

        // Get the delay reason; it might be null.
        final CharSequence reason = buildDisruptionText(context);

        // Train is before the dep station
        if (getDepartureDateWithDelay().isInFuture()) {
            // Before departure, the departure delay wins when present. Otherwise the arrival delay
            // must be set, because isDelayed held.
            if (isDepartureDelayed()) {
                delayMillis = disruption.departureDelay;
                if (TextUtils.isEmpty(reason)) {
                    helpLinkRes = 0;
                    stringRes = R.string.ui_pnr_disruptions_noticeBeforeDepartureWithDepartureDelayed;
                } else {
                    helpLinkRes = 0;
                    stringRes = R.string.ui_pnr_disruptions_noticeBeforeDepartureWithDepartureDelayedAndReason;
                }
            } else {
                delayMillis = disruption.arrivalDelay;
                if (TextUtils.isEmpty(reason)) {
                    stringRes = R.string.ui_pnr_disruptions_noticeBeforeDepartureWithArrivalDelayed;
                    // Arrival-delay notices link to the missing-connection help when a next
                    // segment exists and the gap to it is at or below zero. Otherwise they link to
                    // the generic delay help. Departure-delay notices get no link (0).
                    helpLinkRes = nextSegment != null && isFeasibleWithDefaultRealtime(nextSegment)
                        ? R.string.ui_pnr_disruptions_helpLinkMissingConnection
                        : R.string.ui_pnr_disruptions_helpLinkDelay;
                } else {
                    stringRes = R.string.ui_pnr_disruptions_noticeBeforeDepartureWithArrivalDelayedAndReason;
                    helpLinkRes = nextSegment != null && isFeasibleWithDefaultRealtime(nextSegment)
                        ? R.string.ui_pnr_disruptions_helpLinkMissingConnection
                        : R.string.ui_pnr_disruptions_helpLinkDelay;
                }
            }
        }
        // Train is between the dep and arr station
        else if (getArrivalDateWithDelay().isInFuture()) {
            // Once the train has departed, the arrival delay wins when present. Otherwise the
            // departure delay is reported, and it must be non-zero.
            if (!isArrivalDelayed()) {
                delayMillis = disruption.departureDelay;
                if (TextUtils.isEmpty(reason)) {
                    stringRes = R.string.ui_pnr_disruptions_noticeAfterDepartureWithDepartureDelayed;
                    helpLinkRes = 0;
                } else {
                    stringRes = R.string.ui_pnr_disruptions_noticeAfterDepartureWithDepartureDelayedAndReason;
                    helpLinkRes = 0;
                }
            } else {
                delayMillis = disruption.arrivalDelay;
                if (TextUtils.isEmpty(reason)) {
                    stringRes = R.string.ui_pnr_disruptions_noticeAfterDepartureWithArrivalDelayed;
                    helpLinkRes = nextSegment != null && isFeasibleWithDefaultRealtime(nextSegment)
                        ? R.string.ui_pnr_disruptions_helpLinkMissingConnection
                        : R.string.ui_pnr_disruptions_helpLinkDelay;
                } else {
                    stringRes = R.string.ui_pnr_disruptions_noticeAfterDepartureWithArrivalDelayedAndReason;
                    helpLinkRes = nextSegment != null && isFeasibleWithDefaultRealtime(nextSegment)
                        ? R.string.ui_pnr_disruptions_helpLinkMissingConnection
                        : R.string.ui_pnr_disruptions_helpLinkDelay;
                }
            }
        }
        // Train is after the arr station
        else {
            // Past arrival, the choice of delay is the same as in the middle phase; only the help
            // link is set after the text choice.
            if (!isArrivalDelayed()) {
                delayMillis = disruption.departureDelay;
                if (TextUtils.isEmpty(reason)) {
                    stringRes = R.string.ui_pnr_disruptions_noticeAfterArrivalWithDepartureDelayed;
                } else {
                    stringRes = R.string.ui_pnr_disruptions_noticeAfterArrivalWithDepartureDelayedAndReason;
                }
                helpLinkRes = 0;
            } else {
                delayMillis = disruption.arrivalDelay;
                if (TextUtils.isEmpty(reason)) {
                    stringRes = R.string.ui_pnr_disruptions_noticeAfterArrivalWithArrivalDelayed;
                } else {
                    stringRes = R.string.ui_pnr_disruptions_noticeAfterArrivalWithArrivalDelayedAndReason;
                }
                helpLinkRes = nextSegment != null && isFeasibleWithDefaultRealtime(nextSegment)
                    ? R.string.ui_pnr_disruptions_helpLinkMissingConnection
                    : R.string.ui_pnr_disruptions_helpLinkDelay;
            }
        }

        // The AndReason templates are picked only when reason is non-empty, so a null reason goes
        // only into templates chosen for the no-reason case. The delay is formatted from
        // milliseconds.
        delayText = PlaceholderText.fromResource(context, stringRes)
            .put("train_desc", getTrainDescription(context))
            .put("delay", DurationFormatter.formatDuration(context, delayMillis))
            .put("reason", reason)
            .build();

        // A help resource of 0 means no link, which gives the notice a null Uri.
        final Uri helpUri = helpLinkRes != 0 ? Uri.parse(context.getString(helpLinkRes)) : null;
        return new Notice(delayText, Notice.Level.WARNING, helpUri);
    }

    /**
     * Appends the departure cause and then the arrival cause, each only when its stored delay
     * exists, separated by a newline. The arrival cause is skipped when the raw arrivalCause
     * equals departureCause, so the same cause is not shown twice. Returns null when nothing was
     * appended, and createDelayNotice relies on that to choose templates without a reason.
     */
    public CharSequence buildDisruptionText(Context context) {
        SpannedBuilder builder = new SpannedBuilder();
        if (isDepartureDelayed()) {
            final String cause = disruption.getDepartureCauseText(context);
            if (!TextUtils.isEmpty(cause)) {
                appendDisruptionCause(context, cause, builder).build();
            }
        }
        if (isArrivalDelayed() && !ObjectUtils.equalsNullable(disruption.arrivalCause, disruption.departureCause)) {
            final String cause = disruption.getArrivalCauseText(context);
            if (!TextUtils.isEmpty(cause)) {
                if (builder.length() > 0) {
                    // The newline is added only when a departure cause was written first, so a
                    // lone arrival cause has no leading break.
                    builder.appendChar('\n');
                }
                appendDisruptionCause(context, cause, builder).build();
            }
        }
        return builder.length() > 0 ? builder.build() : null;
    }

    /**
     * Appends the opening string, the cause in italics, and then the closing string. It returns
     * the same builder so callers can keep chaining.
     */
    private static SpannedBuilder appendDisruptionCause(Context context, String cause, SpannedBuilder builder) {
        return builder.append(context.getString(R.string.ui_pnr_disruptions_causeStart))
            .openSpan(new StyleSpan(Typeface.ITALIC))
            .append(cause)
            .closeSpan()
            .append(context.getString(R.string.ui_pnr_disruptions_causeEnd));
    }

    /**
     * Same window as isWithinTransferWindow but without the 20-minute margin. Example: a 10:00
     * departure with boardingPeriod 10 makes the segment ongoing from 9:50 until the arrival
     * including any stored delay.
     */
    public boolean isOngoing() {
        long boardingPeriodMillis = boardingPeriod != null ? TimeUnit.MINUTES.toMillis(boardingPeriod) : 0;
        ZonedInstant realDeparture = departureDate != null
            ? ZonedInstant.of(departureDate.millis - boardingPeriodMillis, departureDate.offset) : null;
        ZonedInstant realArrival = getArrivalDateWithDelay();
        if (realDeparture != null && realArrival != null) {
            long now = System.currentTimeMillis();
            return realDeparture.millis <= now && realArrival.millis >= now;
        }
        return false;
    }

    /**
     * Returns null when boardingPeriod is null, zero or negative; otherwise fills the minutes
     * placeholder.
     */
    public CharSequence boardingPeriodText(Context context) {
        if (boardingPeriod != null && boardingPeriod > 0) {
            return PlaceholderText.fromResource(context, R.string.ui_pnr_boardingPeriod)
                .put("minutes", boardingPeriod)
                .build();
        }

        return null;
    }

    /**
     * The brand label takes priority; without a brand, the carrier's display name is used, and
     * carrier may be null at that point.
     */
    public String getBrandName(Context context) {
        if (brand != null) {
            return brand.getLabel(context);
        }
        return Carrier.getDisplayName(context, carrier);
    }

    /**
     * Returns a color icon resource, chosen in this order: the brand's icon, the generic coach
     * icon for a coach without a carrier, or the carrier's detailed icon. getSeatCount follows the
     * same order with mono and outlined icons.
     */
    public int getCapacity() {
        if (brand != null) {
            return brand.getColorIconRes();
        }
        if (isUnassignedCoach()) {
            return Carrier.getCoachColorIcon();
        } else {
            return Carrier.getDetailedIconRes(carrier);
        }
    }

    /**
     * Adds the stored arrival delay in milliseconds and keeps the offset; for example, 10:00 plus
     * 900,000 ms gives 10:15. The scheduled arrival is returned unchanged when isArrivalDelayed is
     * false, which includes overnight segments.
     */
    public ZonedInstant getArrivalDateWithDelay() {
        if (isArrivalDelayed()) {
            return ZonedInstant.of(arrivalDate.millis + disruption.arrivalDelay, arrivalDate.offset);
        }
        return arrivalDate;
    }

    /**
     * Uses the resolver's real arrival time when both the info and its realTime are present, and
     * otherwise the stored-delay arrival, so it returns a value whenever arrivalDate is set.
     */
    public ZonedInstant getArrivalDateRealtime(RealTimeWindow window) {
        final RealTimeInfo info = new RealTimeResolver(new CarrierWhitelist(LeanplumVariables.journeyTrackerCarriersCommaSeparated))
            .getArrival(window, this);
        return info != null && info.realTime != null ? info.realTime : getArrivalDateWithDelay();
    }

    /**
     * Departure counterpart of getArrivalDateWithDelay: adds the stored departure delay only when
     * isDepartureDelayed holds.
     */
    public ZonedInstant getDepartureDateWithDelay() {
        if (isDepartureDelayed()) {
            return ZonedInstant.of(departureDate.millis + disruption.departureDelay, departureDate.offset);
        }
        return departureDate;
    }

    /**
     * Builds a new resolver on each call, prefers its real departure time, and otherwise falls
     * back to getDepartureDateWithDelay.
     */
    public ZonedInstant getDepartureDateRealtime(RealTimeWindow window) {
        RealTimeInfo info = new RealTimeResolver(new CarrierWhitelist(LeanplumVariables.journeyTrackerCarriersCommaSeparated))
            .getDeparture(window, this);
        return info != null && info.realTime != null ? info.realTime : getDepartureDateWithDelay();
    }

    /**
     * Returns the monochrome counterparts of getCapacity's icons, using the same brand,
     * carrier-less coach, carrier order.
     */
    public int getSeatCount() {
        if (brand != null) {
            return brand.getMonoIconRes();
        }
        if (isUnassignedCoach()) {
            return Carrier.getCoachMonoIcon();
        } else {
            return Carrier.getOutlinedIconRes(carrier);
        }
    }

    /**
     * Returns the train description. Joins the values in the following order:
     * <ul>
     * <li>train name</li>
     * <li>train number</li>
     * <li>carrier name</li>
     * </ul>
     */
    public String getTrainDescription(Context context) {
        return ProviderContract.Segments.joinNames(trainName, trainNumber, Carrier.getDisplayName(context, carrier));
    }

    /**
     * Returns the train label. Joins the values in the following order:
     * <ul>
     * <li>train name</li>
     * <li>train number</li>
     * </ul>
     */
    public String getTrainLabel() {
        return ProviderContract.Segments.joinTwoNames(trainName, trainNumber);
    }

    /**
     * A coach with no carrier gets the generic coach icons, because there is no carrier icon to
     * look up.
     */
    private boolean isUnassignedCoach() {
        return carrier == null && transportationMean == TransportType.COACH;
    }

    /**
     * connectedSegment is the leg arriving before this one. The text uses the scheduled gap, this
     * departure minus its arrival, and ignores delays; for example, arrival 10:00 and departure
     * 10:25 give 25 min.
     */
    public CharSequence connectionTimeText(Context context, TrainSegment connectedSegment) {
        final CharSequence connectionTime = DurationFormatter.formatDuration(context,
            departureDate.minus(connectedSegment.arrivalDate));
        return PlaceholderText.fromResource(context, R.string.ui_pnr_connectionTime)
            .put("time", connectionTime)
            .build();
    }

    /**
     * connectedSegment is the leg arriving before this one. When its isConnectionFeasible(this,
     * window) holds, meaning the realtime gap is at or below zero, only the bold
     * impossible-connection string is returned. Otherwise the time shown is either the realtime
     * gap in timeStyle or the unstyled scheduled gap.
     */
    public CharSequence connectionTimeTextRealtime(Context context, TrainSegment connectedSegment, TextAppearanceSpan timeStyle, RealTimeWindow window) {
        final CharSequence connectionTime = DurationFormatter.formatDuration(context,
            departureDate.minus(connectedSegment.arrivalDate));
        // Connection is not feasible if you have not at least the slack
        if (connectedSegment.isConnectionFeasible(this, window)) {
            return new SpannedBuilder()
                .openSpan(new TextAppearanceSpan(context, R.style.TextAppearance_ItemView_Subtitle_RealTime_Bold))
                .append(context.getString(R.string.ui_pnr_impossibleConnectionTime))
                .closeSpan()
                .build();
        }
        final CharSequence connectionRealtimeTime;
        // The realtime gap is used only when either side reports a delay. Example: the previous
        // leg arrives at 10:00 plus a 10 min delay and this leg departs at 10:25, so 15 min is
        // shown instead of 25.
        boolean shouldShowConnectionRealTime = isDepartureDelayedRealtime(window) || connectedSegment.isArrivalDelayedRealtime(window);
        if (shouldShowConnectionRealTime) {
            final String realTimeDuration = DurationFormatter.formatDuration(context,
                getDepartureDateRealtime(window).minus(connectedSegment.getArrivalDateRealtime(window)));
            connectionRealtimeTime = new SpannedBuilder()
                .openSpan(timeStyle)
                .append(realTimeDuration)
                .closeSpan()
                .build();
        } else {
            connectionRealtimeTime = connectionTime;
        }
        return PlaceholderText.fromResource(context, R.string.ui_pnr_connectionTime)
            .put("time", connectionRealtimeTime)
            .build();
    }

    /**
     * Needs all of the following: not overnight, a stored type of DELAY, and an arrival delay that
     * is non-null and non-zero. A negative delay also passes.
     */
    public boolean isArrivalDelayed() {
        return !isOvernight() && disruption != null &&
            disruption.disruptionType == SegmentRealTime.DisruptionType.DELAY &&
            disruption.arrivalDelay != null && disruption.arrivalDelay != 0;
    }

    /**
     * Prefers the resolver's arrival info, and falls back to the stored isArrivalDelayed only when
     * the info is null.
     */
    public boolean isArrivalDelayedRealtime(RealTimeWindow window) {
        final RealTimeInfo info = new RealTimeResolver(new CarrierWhitelist(LeanplumVariables.journeyTrackerCarriersCommaSeparated))
            .getArrival(window, this);
        return info != null ? info.isDelayed() : isArrivalDelayed();
    }

    /**
     * Either stored delay makes this true, and it decides whether createNotice builds a delay
     * notice.
     */
    public boolean isDelayed() {
        return isDepartureDelayed() || isArrivalDelayed();
    }

    /**
     * Departure counterpart of isArrivalDelayed, with the same overnight, DELAY-type and non-zero
     * conditions.
     */
    public boolean isDepartureDelayed() {
        return !isOvernight() && disruption != null
            && disruption.disruptionType == SegmentRealTime.DisruptionType.DELAY
            && disruption.departureDelay != null && disruption.departureDelay != 0;
    }
}
