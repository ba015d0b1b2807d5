/*
 * Maps fare flexibility strings from the API or a cursor to three enum constants, each with a
 * search-results label resource; get and fromCursor resolve strings by exact match against the
 * stored API value.
 */
package com.raldatra.android.http.model;

import android.content.Context;
import android.database.Cursor;

import com.raldatra.android.R;
import com.raldatra.android.util.ApiValues;

/**
 * Declaration order sets ordinal(), so compareTo ranks NON_FLEXIBLE < SEMI_FLEXIBLE < FLEXIBLE;
 * inserting a constant elsewhere changes that ranking.
 */
public enum Flexibility {
    // Values must be ordered from less to most flexible

    NON_FLEXIBLE("nonflexi", R.string.ui_android_search_results_cheapest),
    SEMI_FLEXIBLE("semiflexi", R.string.ui_android_search_results_exchangeable),
    FLEXIBLE("flexi", R.string.ui_android_search_results_pro);

    public final String apiValue;

    private final int mLabelResId;

    Flexibility(String apiValue, int labelResId) {
        this.apiValue = ApiValues.normalize(apiValue);
        mLabelResId = labelResId;
    }

    public String getLabel(Context context) {
        return context.getString(mLabelResId);
    }

    public static Flexibility get(String apiValue) {
        for (Flexibility flexibility : values()) {
            if (flexibility.apiValue.equals(apiValue)) {
                return flexibility;
            }
        }
        return null;
    }

    public static Flexibility fromCursor(Cursor cursor, int columnIndex) {
        return get(cursor.getString(columnIndex));
    }
}
