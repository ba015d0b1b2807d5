/*
 * Gson model of the seat choices offered for a trip, with null-tolerant helpers that tell whether
 * each list has entries and whether each boolean flag is set.
 */
package com.raldatra.android.http.model;

import com.raldatra.android.util.StringListUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SeatOptions {
    @SerializedName("extras")
    public List<Extra> extras;

    @SerializedName("seats")
    public List<TransitFilters> seats;

    @SerializedName("zones")
    public List<Price2> zones;

    @SerializedName("face_forward")
    public Boolean faceForward;

    @SerializedName("women_only")
    public Boolean womenOnly;

    /**
     * True when extras is neither null nor empty, per StringListUtils.isEmpty.
     */
    public boolean hasExtras() {
        return !StringListUtils.isEmpty(extras);
    }

    public boolean hasEnabledExtras() {
        return hasExtras() && hasAnyEnabledExtra();
    }

    /**
     * Assumes extras is non-null, which hasEnabledExtras guarantees by calling hasExtras first; it
     * returns true as soon as one extra reports seat selection.
     */
    private boolean hasAnyEnabledExtra() {
        for (int i = 0; i < this.extras.size(); i++) {
            Extra e = this.extras.get(i);
            if (e.isSeatSelection()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasSeats() {
        return !StringListUtils.isEmpty(seats);
    }

    public boolean isFaceForward() {
        // A flag missing from the JSON leaves the field null, and this reads null as false;
        // isWomenOnly does the same.
        return Boolean.TRUE.equals(faceForward);
    }

    public boolean hasZones() {
        return !StringListUtils.isEmpty(zones);
    }

    public boolean isWomenOnly() {
        return Boolean.TRUE.equals(womenOnly);
    }
}
