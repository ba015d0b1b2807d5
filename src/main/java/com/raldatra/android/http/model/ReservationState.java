/*
 * Turns reservation-state strings from the API or a cursor column into constants by exact
 * comparison with each constant's apiValue. An unknown string, or null, gives null, so callers
 * must handle that case.
 */
package com.raldatra.android.http.model;

import android.database.Cursor;

import com.raldatra.android.util.ApiValues;

public enum ReservationState {
    NONE("none"),
    ON_TICKET("on_ticket"),
    OPTIONAL("optional"),
    OVERBOOKED("overbooked"),
    AFTER_PAYMENT("after_payment"),
    RESERVED("reserved");

    public final String apiValue;

    ReservationState(String apiValue) {
        this.apiValue = ApiValues.toApiValue(apiValue);
    }

    public static ReservationState get(String apiValue) {
        for (ReservationState state : values()) {
            if (state.apiValue.equals(apiValue)) {
                return state;
            }
        }

        return null;
    }

    public static ReservationState fromCursor(Cursor cursor, int columnIndex) {
        return ReservationState.get(cursor.getString(columnIndex));
    }
}
