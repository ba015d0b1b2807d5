package com.raldatra.android.http.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raldatra.android.database.CursorUtils;
import com.raldatra.android.lang.StringUtils;
import com.raldatra.android.util.stream.Mapper;
import com.google.gson.annotations.SerializedName;

/**
 * A traveller is a person assigned to an order.
 */
public final class Traveller extends BaseModel implements ContentValuesSource {
    /**
     * Extracts first names from travellers.
     */
    public static final Mapper<Traveller, String> FIRST_NAME_EXTRACTOR = new Mapper<Traveller, String>() {
        @Override
        public String apply(Traveller traveller) {
            return traveller.firstName;
        }
    };

    /**
     * Extracts labels from travellers.
     */
    public static final Mapper<Traveller, String> LABEL_EXTRACTOR = new Mapper<Traveller, String>() {
        @Override
        public String apply(Traveller traveller) {
            return traveller.label;
        }
    };

    @SerializedName("first_name")
    public String firstName;

    @SerializedName("gender")
    public Gender gender;

    @SerializedName("is_owned")
    public Boolean owned;

    @SerializedName("label")
    public String label;

    @SerializedName("last_name")
    public String lastName;

    @SerializedName("original_id")
    public String originalId;

    /**
     * Compares two travellers for a given order. This method sorts travellers so that travellers
     * assigned to the order are first. It does not guarantee being transitive and should not be
     * used to order a list of travellers.
     * @param a     First traveller.
     * @param b     Second traveller.
     * @param order The order.
     * @return      -1 if only the first traveller is a passenger, 1 if only the second one is, 0 if
     *              both are, otherwise the comparison of first names, then of last names.
     */
    public static int compareForOrder(Traveller a, Traveller b, Order order) {
        // A null user makes compareTravellers use the order branch.
        return compareTravellers(a, b, null, order);
    }


    /**
     * Compares two travellers for a given user. This method sorts travellers so that travellers
     * matching the user are first. It does not guarantee being transitive and should not be used
     * to order a list of travellers.
     * @param a Traveller to compare.
     * @param b Traveller to compare.
     * @param user The user.
     * @return See {@link #compareForOrder(Traveller, Traveller, Order)}.
     */
    public static int compareForJourney(Traveller a, Traveller b, User user) {
        // A non-null user makes compareTravellers use the user branch. A null user falls through
        // to the order branch with a null order.
        return compareTravellers(a, b, user, null);
    }

    /**
     * Compares two travellers. Does the front work of trying to decide which comparison is needed.
     */
    private static int compareTravellers(Traveller a, Traveller b, User user, Order order) {
        boolean aIsPassenger;
        boolean bIsPassenger;

        // The user takes priority. When it is null, the order is used even if it is also null.
        if (user != null) {
            // Compare for user.
            aIsPassenger = a.isForJourney(user);
            bIsPassenger = b.isForJourney(user);
        } else {
            // Compare for order.
            aIsPassenger = a.isForOrder(order);
            bIsPassenger = b.isForOrder(order);
        }

        // Two passengers compare equal without looking at names. This is why the ordering may not
        // be transitive and should not be used to sort a list.
        if (aIsPassenger && bIsPassenger) {
            return 0;
        }

        if (aIsPassenger) {
            return -1;
        }

        if (bIsPassenger) {
            return 1;
        }

        // Two non-passengers are ordered by first name, then by last name.
        int diff = StringUtils.compareStrings(a.firstName, b.firstName);
        if (diff != 0) {
            return diff;
        }
        return StringUtils.compareStrings(a.lastName, b.lastName);
    }

    /**
     * The label is not stored, so it stays null after reading. originalId comes from
     * traveller_passenger_id.
     */
    public static Traveller fromCursor(Cursor cursor) {
        Traveller traveller = new Traveller();
        traveller.id = CursorUtils.getString(cursor, "traveller_id");
        traveller.firstName = CursorUtils.getString(cursor, "traveller_first_name");
        traveller.gender = Gender.fromValue(CursorUtils.getString(cursor, "traveller_gender"));
        traveller.owned = CursorUtils.getBoolean(cursor, "traveller_is_owned");
        traveller.lastName = CursorUtils.getString(cursor, "traveller_last_name");
        traveller.originalId = CursorUtils.getString(cursor, "traveller_passenger_id");
        // The label is not stored in the database.
        return traveller;
    }

    @Override
    public ContentValues toContentValues(boolean withPrimaryKey) {
        ContentValues values = new ContentValues();
        values.put("traveller_id", id);
        values.put("traveller_first_name", firstName);
        values.put("traveller_gender", Gender.toValue(gender));
        values.put("traveller_is_owned", owned);
        values.put("traveller_last_name", lastName);
        values.put("traveller_passenger_id", originalId);
        return values;
    }

    public String getFullName() {
        return Stations.joinWords(firstName, lastName);
    }

    /**
     * Whether the traveller is mentioned in the given order.
     * @param order         The order to match.
     */
    public boolean isForOrder(Order order) {
        return Stations.matchesJourney(this.firstName, this.lastName, order);
    }

    /**
     * Whether the traveller is mentioned in the given user for a journey.
     * @param user The user to match.
     */
    public boolean isForJourney(User user) {
        return Stations.matchesSegment(this.firstName, this.lastName, user);
    }
}
