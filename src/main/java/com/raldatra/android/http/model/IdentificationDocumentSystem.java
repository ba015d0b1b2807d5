/*
 * Identifies the carrier systems that impose identification document rules, each with an API
 * string, a logo drawable and a plurals resource for its warning text. Strings arrive through get,
 * fromCursor or FROM_API_VALUE_FUNCTION, which all resolve to null when nothing matches, and
 * GET_API_VALUE_FUNCTION maps a constant back to its API string.
 */
package com.raldatra.android.http.model;

import android.content.Context;
import android.database.Cursor;

import com.raldatra.android.R;
import com.raldatra.android.text.PlaceholderText;
import com.raldatra.android.util.stream.Mapper;
import com.raldatra.android.util.ApiValues;

public enum IdentificationDocumentSystem {
    DB("db", R.drawable.ic_carrier_rule_db, R.plurals.ui_android_identificationDocument_rules_db),
    TRENITALIA("trenitalia", R.drawable.ic_carrier_rule_thello, R.plurals.ui_android_identificationDocument_rules_trenitalia);

    public final String apiValue;
    public final int logoId;

    private final int mWarningResId;

    IdentificationDocumentSystem(String apiValue, int logoId, int warningResId) {
        this.apiValue = ApiValues.normalize(apiValue);
        this.logoId = logoId;
        mWarningResId = warningResId;
    }

    /**
     * Picks the plural form for count from the resource and builds it through PlaceholderText, so
     * a count of 1 and a count of 3 can select different wording.
     */
    public CharSequence getWarning(Context context, int count) {
        return PlaceholderText.fromPlurals(context, mWarningResId, count).build();
    }

    public static final Mapper<IdentificationDocumentSystem, String> GET_API_VALUE_FUNCTION = new Mapper<IdentificationDocumentSystem, String>() {
        @Override
        public String apply(IdentificationDocumentSystem value) {
            return value.apiValue;
        }
    };
    /**
     * Delegates to get, so mapping a list of strings can produce null entries for unknown values.
     */
    public static final Mapper<String, IdentificationDocumentSystem> FROM_API_VALUE_FUNCTION = new Mapper<String, IdentificationDocumentSystem>() {
        @Override
        public IdentificationDocumentSystem apply(String value) {
            return get(value);
        }
    };

    public static IdentificationDocumentSystem get(String apiValue) {
        for (IdentificationDocumentSystem id : values()) {
            if (id.apiValue.equals(apiValue)) {
                return id;
            }
        }
        return null;
    }

    public static IdentificationDocumentSystem fromCursor(Cursor cursor, int columnIndex) {
        return get(cursor.getString(columnIndex));
    }
}
