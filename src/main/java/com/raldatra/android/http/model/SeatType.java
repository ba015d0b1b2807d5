/*
 * Lists the kinds of seat with their wire names and a plural resource for display. RECLINING and
 * SEAT share one plural resource, so both show the same text. fromValue and toValue convert
 * through the annotation-based serializer.
 */
package com.raldatra.android.http.model;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.util.EnumSerializedNames;
import com.google.gson.annotations.SerializedName;

public enum SeatType {
    @SerializedName("berth")
    BERTH(R.plurals.ui_seatType_berth),

    @SerializedName("reclining_seat")
    RECLINING(R.plurals.ui_seatType_seat),

    @SerializedName("seat")
    SEAT(R.plurals.ui_seatType_seat);

    private final int pluralResId;

    SeatType(int pluralResId) {
        this.pluralResId = pluralResId;
    }

    public static SeatType fromValue(String value) {
        return serializer.fromSerializedName(value);
    }

    public static String toValue(SeatType value) {
        return serializer.toSerializedName(value);
    }

    /**
     * The quantity picks the plural form for the current locale, so a quantity of 1 and one of 3
     * can give different wording.
     */
    public String getLabel(Context context, int quantity) {
        return context.getResources().getQuantityString(pluralResId, quantity);
    }

    private static final EnumSerializedNames<SeatType> serializer = EnumSerializedNames.of(SeatType.class);
}
