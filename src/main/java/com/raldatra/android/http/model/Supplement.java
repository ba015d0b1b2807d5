package com.raldatra.android.http.model;

import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.stream.Predicate;
import com.google.gson.annotations.SerializedName;

/**
 * A supplement.
 */
public class Supplement extends BaseModel {
    /**
     * Predicate for default supplements.
     */
    public static final Predicate<Supplement> IS_DEFAULT = new Predicate<Supplement>() {
        @Override
        public boolean test(Supplement supplement) {
            // isDefault is a primitive, so it is false when the JSON field is missing.
            return supplement.isDefault;
        }
    };

    /**
     * Predicate for available supplements.
     */
    public static final Predicate<Supplement> IS_AVAILABLE = new Predicate<Supplement>() {
        @Override
        public boolean test(Supplement supplement) {
            return supplement.available;
        }
    };

    /**
     * Mapper for cents.
     */
    public static final Mapper<Supplement, Integer> CENTS_EXTRACTOR = new Mapper<Supplement, Integer>() {
        @Override
        public Integer apply(Supplement supplement) {
            // The result can be null because cents is an Integer.
            return supplement.cents;
        }
    };

    /**
     * Mapper for supplement names.
     */
    public static final Mapper<Supplement, String> NAME_EXTRACTOR = new Mapper<Supplement, String>() {
        @Override
        public String apply(Supplement supplement) {
            return supplement.name;
        }
    };

    /**
     * Predicate removing restricted supplements.
     */
    public static final Predicate<Supplement> IS_NOT_RESTRICTED = new Predicate<Supplement>() {
        @Override
        public boolean test(Supplement supplement) {
            return !supplement.isRestricted();
        }
    };

    /**
     * Whether the supplement must be displayed even if the option is not explicitely selected.
     */
    @SerializedName("always_display")
    public Boolean alwaysDisplay;

    @SerializedName("cents")
    public Integer cents;

    @SerializedName("condition_id")
    public String conditionId;

    @SerializedName("currency")
    public String currency;

    @SerializedName("description")
    public String description;

    @SerializedName("is_available")
    public boolean available;

    @SerializedName("default")
    public boolean isDefault;

    @SerializedName("name")
    public String name;

    @SerializedName("options")
    public SeatOptions options;

    @SerializedName("reservation")
    public ReservationStatus reservation;

    @SerializedName("segment_id")
    public String segmentId;

    @SerializedName("title")
    public String title;

    public boolean isRestricted() {
        // A supplement with extras is restricted even when it has none of the other options. A
        // null options object means the supplement is not restricted.
        return isLockedByOptions() || hasRestrictedOptions();
    }

    public boolean hasRestrictedOptions() {
        return options != null && (options.hasZones() || options.hasSeats()
                || options.isWomenOnly() || options.isFaceForward());
    }

    public boolean isLockedByOptions() {
        return options != null && options.hasExtras();
    }

    public boolean isPartiallyRestricted() {
        return options != null && options.isFaceForward();
    }

    public boolean isFullyRestricted() {
        return options != null && options.hasSeats();
    }

    /**
     * Does the supplement have enabled extras?
     * @return {@code true} if the extras are enabled.
     */
    public boolean isExpired() {
        return options != null && options.hasEnabledExtras();
    }

    public boolean isCancellable() {
        return options != null && options.isWomenOnly();
    }

    public boolean isBookable() {
        return options != null && options.hasZones();
    }

    /**
     * Returns true if this supplement must be displayed even if the option is not explicitely
     * selected.
     * @param passengerCount The number of passengers for the order.
     * @return True if this supplement is mandatory, false otherwise.
     */
    public boolean isAlwaysDisplayedFor(int passengerCount) {
        // The supplement is shown only for a single passenger. Comparing by reference to
        // Boolean.TRUE treats null as false, and it also gives false for a separately allocated
        // true value.
        return passengerCount == 1 && alwaysDisplay == Boolean.TRUE;
    }
}
