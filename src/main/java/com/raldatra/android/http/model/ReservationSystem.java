/*
 * Names the booking systems a reservation can come from and converts their API strings, whether
 * from a response or a cursor column, to constants and back. Each constant also gives a conditions
 * link and a payment label from string resources. Lookup scans the constants in declaration order
 * and returns null when none matches.
 */
package com.raldatra.android.http.model;

import android.content.Context;
import android.database.Cursor;

import com.raldatra.android.R;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.ApiValues;

public enum ReservationSystem {
    DB("db", R.string.ui_android_cart_from_db, R.string.ui_android_payment_systems_db),
    IDBUS("idbus", R.string.ui_android_cart_from_idbus, R.string.ui_android_payment_systems_idbus),
    IDTGV("idtgv", R.string.ui_android_cart_from_idtgv, R.string.ui_android_payment_systems_idtgv),
    OUIGO("ouigo", R.string.ui_android_cart_from_ouigo, R.string.ui_android_payment_systems_ouigo),
    SNCF("sncf", R.string.ui_android_cart_from_sncf, R.string.ui_android_payment_systems_sncf),
    THELLO("thello", R.string.ui_android_cart_from_thello, R.string.ui_android_payment_systems_thello),
    TRENITALIA("trenitalia", R.string.ui_android_cart_from_trenitalia, R.string.ui_android_payment_systems_trenitalia);

    /**
     * Turns a constant back into its apiValue, so that collections of systems can be mapped to
     * their API strings.
     */
    public static final Mapper<ReservationSystem, String> GET_API_VALUE_FUNCTION = new Mapper<ReservationSystem, String>() {
        @Override
        public String apply(ReservationSystem input) {
            return input.apiValue;
        }
    };

    public final String apiValue;
    private final int mConditionLinkResId;
    private final int mLabelResId;

    ReservationSystem(String apiValue, int conditionLinkResId, int labelResId) {
        this.apiValue = ApiValues.toApiValue(apiValue);
        mConditionLinkResId = conditionLinkResId;
        mLabelResId = labelResId;
    }

    public String getConditionLink(Context context) {
        return context.getString(mConditionLinkResId);
    }

    public String getLabel(Context context) {
        return context.getString(mLabelResId);
    }

    public static ReservationSystem get(String apiValue) {
        for (ReservationSystem state : values()) {
            // Unlike the lookups of the other enums, this one ignores case, so a value that
            // differs from an apiValue only in letter case still resolves. A null argument matches
            // no constant.
            if (state.apiValue.equalsIgnoreCase(apiValue)) {
                return state;
            }
        }

        return null;
    }

    public static ReservationSystem fromCursor(Cursor cursor, int columnIndex) {
        return ReservationSystem.get(cursor.getString(columnIndex));
    }
}
