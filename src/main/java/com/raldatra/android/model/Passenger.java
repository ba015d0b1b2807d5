package com.raldatra.android.model;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.util.stream.Mapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A passenger profile of a search: an age (which the search sends to the server) and its age
 * category, with the travel cards booked for it. Profiles are immutable; changes give copies with
 * the same id.
 */
public final class Passenger {

    public enum PassengerAgeCategory {
        YOUTH(12, 27, 27, R.string.data_passenger_ageCategory_youth, R.plurals.data_passenger_ageCategory_youthCount),
        ADULT(28, 59, 30, R.string.data_passenger_ageCategory_adult, R.plurals.data_passenger_ageCategory_adultCount),
        SENIOR(60, 120, 60, R.string.data_passenger_ageCategory_senior, R.plurals.data_passenger_ageCategory_seniorCount);

        public final int minAge;
        public final int maxAge;
        final int defaultAge;
        private final int labelResId;
        private final int quantityResId;

        PassengerAgeCategory(int minAge, int maxAge, int defaultAge, int labelResId, int quantityResId) {
            this.minAge = minAge;
            this.maxAge = maxAge;
            this.defaultAge = defaultAge;
            this.labelResId = labelResId;
            this.quantityResId = quantityResId;
        }

        public String getLabel(Context context) {
            return context.getString(labelResId);
        }

        /** "2 adults", "1 senior"… */
        public String getQuantityLabel(Context context, int quantity) {
            return context.getResources().getQuantityString(quantityResId, quantity, quantity);
        }

        /** The category of the age: younger than the youth range counts as youth, older than all as senior. */
        public static PassengerAgeCategory ofAge(int age) {
            if (age <= YOUTH.maxAge) {
                return YOUTH;
            }
            return age <= ADULT.maxAge ? ADULT : SENIOR;
        }
    }

    /** What a profile says of itself: its category, with the exact age for a youth. */
    public static final class Description {

        private final PassengerAgeCategory ageCategory;
        private final int age;

        Description(PassengerAgeCategory ageCategory, int age) {
            this.ageCategory = ageCategory;
            this.age = age;
        }

        public CharSequence format(Context context) {
            if (ageCategory == PassengerAgeCategory.YOUTH) {
                return context.getString(R.string.data_passenger_youthWithAge, ageCategory.getLabel(context), age);
            }
            return ageCategory.getLabel(context);
        }
    }

    public static final Mapper<Passenger, PassengerAgeCategory> AGE_CATEGORY_EXTRACTOR = new Mapper<Passenger, PassengerAgeCategory>() {
        @Override
        public PassengerAgeCategory apply(Passenger passenger) {
            return passenger.ageCategory;
        }
    };

    public final String id;
    public final int age;
    public final PassengerAgeCategory ageCategory;
    public final Description description;
    /** Ids of the travel cards booked for this passenger. */
    public final List<String> bookingIds;
    /** References of the card types this passenger holds (same ids as bookingIds). */
    public final List<String> cardReferences;

    private Passenger(String id, int age, PassengerAgeCategory ageCategory, List<String> bookingIds) {
        this.id = id;
        this.age = age;
        this.ageCategory = ageCategory;
        this.description = new Description(ageCategory, age);
        this.bookingIds = Collections.unmodifiableList(new ArrayList<>(bookingIds));
        this.cardReferences = this.bookingIds;
    }

    private static Passenger of(PassengerAgeCategory category, int age) {
        return new Passenger(UUID.randomUUID().toString(), age, category, Collections.<String>emptyList());
    }

    /** The profile a search starts with: one adult. */
    public static Passenger createDefault() {
        return adult();
    }

    public static Passenger adult() {
        return of(PassengerAgeCategory.ADULT, PassengerAgeCategory.ADULT.defaultAge);
    }

    public static Passenger senior() {
        return of(PassengerAgeCategory.SENIOR, PassengerAgeCategory.SENIOR.defaultAge);
    }

    public static Passenger ofAge(int age) {
        return of(PassengerAgeCategory.ofAge(age), age);
    }

    /** A copy with the travel card added (once). */
    public Passenger withBooking(String bookingId) {
        if (bookingIds.contains(bookingId)) {
            return this;
        }
        List<String> ids = new ArrayList<>(bookingIds);
        ids.add(bookingId);
        return new Passenger(id, age, ageCategory, ids);
    }

    public CharSequence getDescription(Context context) {
        return description.format(context);
    }

    public String getDisplayName(Context context) {
        return getDescription(context).toString();
    }

    /** Copies share the id of the profile they come from. */
    @Override
    public boolean equals(Object o) {
        return o instanceof Passenger && id.equals(((Passenger) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
