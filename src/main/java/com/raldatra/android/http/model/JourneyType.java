/*
 * Maps journey direction strings from the API or a cursor to enum constants carrying a display
 * label and a sort position; unknown strings resolve to null.
 */
package com.raldatra.android.http.model;

import android.content.Context;
import android.database.Cursor;

import com.raldatra.android.R;
import com.raldatra.android.util.ApiValues;

public enum JourneyType {

    INWARD("inward", 2, R.string.ui_android_travelDocuments_inward),
    OUTWARD("outward", 0, R.string.ui_android_travelDocuments_outward),
    ROUND_TRIP("round_trip", 1, R.string.ui_android_travelDocuments_roundTrip);

    public final String apiValue;
    /**
     * Sort rank that differs from declaration order: OUTWARD is 0, ROUND_TRIP 1 and INWARD 2, so
     * sorting by order rather than ordinal() puts outward first and inward last.
     */
    public final int order;

    private final int mLabelResId;

    JourneyType(String apiValue, int order, int labelResId) {
        this.apiValue = ApiValues.normalize(apiValue);
        this.order = order;

        mLabelResId = labelResId;
    }

    public String getLabel(Context context) {
        return context.getString(mLabelResId);
    }

    public static JourneyType get(String apiValue) {
        for (JourneyType type : values()) {
            if (type.apiValue.equals(apiValue)) {
                return type;
            }
        }
        return null;
    }

    public static JourneyType fromCursor(Cursor cursor, int columnIndex) {
        return get(cursor.getString(columnIndex));
    }
}
