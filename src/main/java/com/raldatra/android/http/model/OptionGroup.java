/*
 * Describes which booking options a group offers, deserialized with Gson; each has* method reports
 * whether its option is present.
 */
package com.raldatra.android.http.model;

import com.google.gson.annotations.SerializedName;

public class OptionGroup {

    public Extra[] extras;
    /**
     * The JSON keys differ from the field names, so these annotations bind them.
     */
    @SerializedName("face_forward")
    public Boolean isFaceForwardAvailable;
    @SerializedName("women_only")
    public Boolean isWomenOnlyAvailable;
    public Reservation[] reservations;
    public Seat[] seats;
    public Zone[] zones;

    /**
     * Null and empty arrays both count as no option.
     */
    public boolean hasExtraOption() {
        return extras != null && extras.length > 0;
    }

    /**
     * Boolean.TRUE.equals treats a missing flag as false.
     */
    public boolean hasFaceForwardOption() {
        return Boolean.TRUE.equals(isFaceForwardAvailable);
    }

    public boolean hasReservationOption() {
        return reservations != null && reservations.length > 0;
    }

    public boolean hasSeatOption() {
        return seats != null && seats.length > 0;
    }

    public boolean hasWomenOnlyOption() {
        return Boolean.TRUE.equals(isWomenOnlyAvailable);
    }

    public boolean hasZoneOption() {
        return zones != null && zones.length > 0;
    }
}
