/*
 * Models a priced journey option returned by the API and filled by Gson through the serialized
 * names on its fields. Part of it round-trips through a local table: toContentValues writes the
 * id, both dates as millis plus offset, the station ids, the urban transport flags, the price, the
 * direction and the pnr id, and fromCursor reads the same column names back. Every other field
 * keeps its default on a folder built from a cursor. Static predicates, mappers and comparators
 * let stream code filter folders by class or direction and sort them by price. Refresh checks
 * combine the refreshable mode with the refresh hints.
 */
package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.util.EnumSerializedNames;
import com.raldatra.android.util.ListUtils;
import com.raldatra.android.util.ObjectUtils;
import com.raldatra.android.util.date.ZonedInstant;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.raldatra.android.util.stream.Stream;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.List;

public final class Folder extends BaseModel implements ContentValuesSource {

    /**
     * Returns the boxed price, which is null when the field is absent, so consumers must handle
     * null values.
     */
    public static final Mapper<Folder, Integer> CENTS_GETTER = new Mapper<Folder, Integer>() {
        @Override
        public Integer apply(Folder folder) {
            return folder.cents;
        }
    };

    /**
     * Enum constants are compared by identity, and a folder with no travel class fails this test
     * and the first class test alike.
     */
    public static final Predicate<Folder> IS_ECONOMY = new Predicate<Folder>() {
        @Override
        public boolean test(Folder item) {
            return PnrTravelClass.ECONOMY_CLASS == item.travelClass;
        }
    };

    public static final Predicate<Folder> IS_FIRST_CLASS = new Predicate<Folder>() {
        @Override
        public boolean test(Folder item) {
            return PnrTravelClass.FIRST_CLASS == item.travelClass;
        }
    };

    /**
     * Create a {@link Folder} instance from a {@link android.database.Cursor}.
     *
     * @param cursor The cursor to use to create the folder.
     * @return A new {@link Folder} instance.
     */
    public static Folder fromCursor(Cursor cursor) {
        // Only the columns written by toContentValues are read here, so flexibility, travelClass,
        // refreshable and the other fields stay null or false. As a result IS_ECONOMY is false for
        // such folders and isRefreshable returns false.
        Folder folder = new Folder();

        folder.id = CursorUtils.getString(cursor, "folder_id");
        // Each date is rebuilt from two columns, the instant in millis and its offset, matching
        // the pair that toContentValues writes.
        folder.arrivalDate = CursorUtils.getZonedInstant(cursor, "folder_arrival_date",
                "folder_arrival_timezone");
        folder.arrivalStationId = CursorUtils.getString(cursor, "folder_arrival_station_id");
        folder.arrivalUrbanTransport = CursorUtils.getBoolean(cursor, "folder_arrival_urban_transport");
        folder.cents = CursorUtils.getInteger(cursor, "folder_cents");
        folder.currency = CursorUtils.getString(cursor, "folder_currency");
        folder.departureDate = CursorUtils.getZonedInstant(cursor, "folder_departure_date",
                "folder_departure_timezone");
        folder.departureStationId = CursorUtils.getString(cursor, "folder_departure_station_id");
        folder.departureUrbanTransport = CursorUtils.getBoolean(cursor, "folder_departure_urban_transport");
        // Direction is stored through Direction.toValue and read back with
        // Direction.fromValue, so the two conversions must stay in step.
        folder.direction = Direction.fromValue(CursorUtils.getString(cursor, "folder_direction"));
        folder.pnrId = CursorUtils.getString(cursor, "folder_pnr_id");
        return folder;
    }

    @SerializedName("flexibility")
    public FlexibilityLevel flexibility;

    @SerializedName("is_sellable")
    public Boolean sellable;

    @SerializedName("affiliation_link")
    public String affiliationLink;

    @SerializedName("required_identification_documents")
    public List<CarrierDocumentRule> requiredIdentificationDocuments;

    @SerializedName("is_phone_number_mandatory")
    public Boolean phoneNumberMandatory;

    /**
     * A primitive boolean, so a payload that lacks this key leaves it false, whereas the Boolean
     * fields around it stay null.
     */
    @SerializedName("is_main_passenger_required")
    public boolean mainPassengerRequired;

    @SerializedName("is_birthdate_required")
    public Boolean birthdateRequired;

    @SerializedName("refreshable")
    public RefreshMode refreshable;

    /**
     * A list of refresh hints.
     */
    @SerializedName("refresh_hints")
    public List<RefreshHint> refreshHints;

    /**
     * Digest string
     */
    @SerializedName("digest")
    public String digest;

    @SerializedName("comfort")
    public Supplement comfort;

    /**
     * Whether this folder has round trip fares.
     */
    @SerializedName("has_round_trip_fare")
    public Boolean hasRoundTripFare;

    @SerializedName("cents")
    public Integer cents;

    @SerializedName("local_amount")
    public Price localAmount;

    @SerializedName("local_currency")
    public String localCurrency;

    @SerializedName("currency")
    public String currency;

    /**
     * Folder departure date
     */
    @SerializedName("departure_date")
    public ZonedInstant departureDate;

    @SerializedName("departure_distance_from_requested")
    public Integer departureDistanceFromRequested;

    @SerializedName("departure_different_from_requested")
    public Boolean departureDifferentFromRequested;

    /**
     * id of the {@link Station} corresponding to the start of the folder
     */
    @SerializedName("departure_station_id")
    public String departureStationId;

    /**
     * Folder arrival date
     */
    @SerializedName("arrival_date")
    public ZonedInstant arrivalDate;

    @SerializedName("arrival_distance_from_requested")
    public Integer arrivalDistanceFromRequested;

    @SerializedName("arrival_different_from_requested")
    public Boolean arrivalDifferentFromRequested;

    /**
     * id of the {@link Station} corresponding to the end of the folder
     */
    @SerializedName("arrival_station_id")
    public String arrivalStationId;

    @SerializedName("departure_urban_transport")
    public Boolean departureUrbanTransport;

    @SerializedName("arrival_urban_transport")
    public Boolean arrivalUrbanTransport;

    @SerializedName("pnr_id")
    public String pnrId;

    /**
     * Folder travel class
     */
    @SerializedName("travel_class")
    public PnrTravelClass travelClass;

    @SerializedName("system")
    public PaymentSystem system;

    @SerializedName("direction")
    public Direction direction;

    @SerializedName("is_only_possible_travel_class")
    public Boolean onlyPossibleTravelClass;

    @SerializedName("is_split_save")
    public Boolean splitSave;

    @SerializedName("trip_ids")
    public List<String> tripIds;

    /**
     * Compares numeric levels, so a folder at level 2 passes a request for level 1 or 2 and fails
     * one for level 3. flexibility must be set, and folders built by fromCursor never set it.
     */
    public boolean isFlexibilityAtLeast(FlexibilityLevel flexibilityLevel) {
        return flexibility.level >= flexibilityLevel.level;
    }

    /**
     * Tests whether the two instants hold exactly the same millisecond value; offsets are not
     * consulted and both dates must be non-null.
     */
    public boolean isSameDay() {
        return departureDate.millis == arrivalDate.millis;
    }

    public boolean isRefreshMandatory() {
        return refreshable == RefreshMode.MANDATORY;
    }

    /**
     * MANDATORY is always refreshable, OPTIONAL only when one hint is in DEFAULT_REFRESH_HINTS,
     * and NONE or null never. For example, OPTIONAL with hints [SEATMAP] gives false, while
     * [SEATMAP, TRANSFERS] gives true.
     */
    public boolean isRefreshable() {
        return refreshable == RefreshMode.MANDATORY
                || (refreshable == RefreshMode.OPTIONAL && hasOptionalRefreshHint());
    }

    private boolean hasOptionalRefreshHint() {
        // A missing hint list counts as having no hints, so an OPTIONAL folder without hints is
        // not refreshable.
        return refreshHints != null && Stream.of(refreshHints).anyMatch(IS_REFRESH_HINT);
    }

    @Override
    public ContentValues toContentValues(boolean forInsertion) {
        ContentValues values = new ContentValues();
        values.put("folder_id", id);
        values.put("folder_arrival_date", arrivalDate.millis);
        values.put("folder_arrival_timezone", arrivalDate.offset);
        values.put("folder_arrival_station_id", arrivalStationId);
        values.put("folder_arrival_urban_transport", arrivalUrbanTransport);
        values.put("folder_cents", cents);
        values.put("folder_currency", currency);
        values.put("folder_departure_date", departureDate.millis);
        values.put("folder_departure_timezone", departureDate.offset);
        values.put("folder_departure_station_id", departureStationId);
        values.put("folder_departure_urban_transport", departureUrbanTransport);
        values.put("folder_direction", Direction.toValue(direction));
        values.put("folder_pnr_id", pnrId);
        return values;
    }

    /**
     * Builds a predicate that compares by identity against the given direction, so a folder whose
     * direction is null matches neither INWARD nor OUTWARD.
     */
    private static Predicate<Folder> directionFilter(final Direction direction) {
        return new Predicate<Folder>() {
            @Override
            public boolean test(Folder item) {
                return item.direction == direction;
            }
        };
    }

    public static final Predicate<Folder> INWARD = directionFilter(Direction.INWARD);
    public static final Predicate<Folder> OUTWARD = directionFilter(Direction.OUTWARD);

    /**
     * Sorts by price in ascending order of cents; where null prices are placed is decided by
     * ObjectUtils.compareNullable.
     */
    public static final Comparator<Folder> BY_CENTS = new Comparator<Folder>() {
        @Override
        public int compare(Folder lhs, Folder rhs) {
            return ObjectUtils.compareNullable(lhs.cents, rhs.cents);
        }
    };

    /**
     * Kinds of data a refresh can update, mapped to wire names through their annotations.
     */
    public enum RefreshHint {
        @SerializedName("availability")
        AVAILABILITY,
        @SerializedName("comfort_classes")
        COMFORT_CLASSES,
        @SerializedName("seatmap")
        SEATMAP,
        @SerializedName("transfers")
        TRANSFERS;

        private static final EnumSerializedNames<RefreshHint> serializer = EnumSerializedNames.of(RefreshHint.class);
    }

    /**
     * How the server says a folder may be refreshed; isRefreshMandatory and isRefreshable read
     * these values.
     */
    public enum RefreshMode {
        @SerializedName("mandatory")
        MANDATORY,
        @SerializedName("none")
        NONE,
        @SerializedName("optional")
        OPTIONAL;

        private static final EnumSerializedNames<RefreshMode> serializer = EnumSerializedNames.of(RefreshMode.class);
    }

    /**
     * SEATMAP is left out, so a seatmap hint alone never makes an OPTIONAL folder refreshable. The
     * list cannot be modified.
     */
    private static final List<RefreshHint> DEFAULT_REFRESH_HINTS = ListUtils.unmodifiableListOf(
            RefreshHint.AVAILABILITY, RefreshHint.COMFORT_CLASSES, RefreshHint.TRANSFERS);

    /**
     * Membership test used by hasOptionalRefreshHint to decide whether any hint on a folder
     * counts.
     */
    private static final Predicate<RefreshHint> IS_REFRESH_HINT = new Predicate<RefreshHint>() {
        @Override
        public boolean test(RefreshHint item) {
            return DEFAULT_REFRESH_HINTS.contains(item);
        }
    };

}
