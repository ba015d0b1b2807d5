/*
 * Lists the seat reservation states a ticket can report, each tied to a wire name. fromValue and
 * toValue convert between constants and those names through a serializer built from the
 * SerializedName annotations.
 */
package com.raldatra.android.http.model;

import com.raldatra.android.util.EnumSerializedNames;
import com.google.gson.annotations.SerializedName;

public enum ReservationStatus {
    @SerializedName("after_payment")
    AFTER_PAYMENT,

    @SerializedName("banquette")
    BANQUETTE,

    @SerializedName("none")
    NONE,

    @SerializedName("on_ticket")
    ON_TICKET,

    @SerializedName("overbooked")
    OVERBOOKED,

    @SerializedName("reserved")
    RESERVED;

    /**
     * Resolves a wire name to its constant through the annotation-based serializer shared with
     * toValue.
     */
    public static ReservationStatus fromValue(String value) {
        return serializer.fromSerializedName(value);
    }

    public static String toValue(ReservationStatus value) {
        return serializer.toSerializedName(value);
    }

    private static final EnumSerializedNames<ReservationStatus> serializer = EnumSerializedNames.of(ReservationStatus.class);
}
