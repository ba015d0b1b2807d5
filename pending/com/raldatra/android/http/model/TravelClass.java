/*
 * Maps travel-class strings from the API or a cursor column to constants, and gives each constant
 * a full and a short display label. Each label is read from string resources and passed through
 * TextMarkup.parse. Labels are built lazily on first request and cached on the constant, keyed by
 * the default locale.
 */
package com.raldatra.android.http.model;

import android.content.Context;
import android.database.Cursor;

import com.raldatra.android.R;
import com.raldatra.android.text.TextMarkup;
import com.raldatra.android.util.ApiValues;

import java.util.Locale;

public enum TravelClass {
    FIRST_CLASS("first", R.string.ui_android_pnr_firstClass, R.string.ui_android_pnr_firstClassShort),
    ECONOMY_CLASS("economy", R.string.ui_android_pnr_economyClass, R.string.ui_android_pnr_economyClassShort);

    /**
     * One static lock is shared by both constants and guards the cached labels and locale
     * together, so a caller never sees a label pair built for two different locales.
     */
    private static final Object LOCK = new Object();

    public final String apiValue;
    private final int mLabelResId;
    private final int mShortLabelResId;

    private CharSequence mLabel;
    private CharSequence mShortLabel;
    private Locale mCurrentLocale;

    TravelClass(String apiValue, int labelResId, int shortLabelResId) {
        this.apiValue = ApiValues.toApiValue(apiValue);
        mLabelResId = labelResId;
        mShortLabelResId = shortLabelResId;
    }

    public CharSequence getLabel(Context context) {
        ensureLabels(context);
        return mLabel;
    }

    public CharSequence getShortLabel(Context context) {
        ensureLabels(context);
        return mShortLabel;
    }

    private void ensureLabels(Context context) {
        synchronized (LOCK) {
            final Locale newLocale = Locale.getDefault();

            // Both labels are rebuilt together when no locale is cached yet (first call) or when
            // the default locale has changed since, such as after a switch to another language. An
            // unknown or null string passed to get matches nothing and gives null.
            if (mCurrentLocale == null || !mCurrentLocale.equals(newLocale)) {
                mCurrentLocale = newLocale;
                mLabel = TextMarkup.parse(context.getString(mLabelResId));
                mShortLabel = TextMarkup.parse(context.getString(mShortLabelResId));
            }
        }
    }

    public static TravelClass get(String apiValue) {
        for (TravelClass state : values()) {
            if (state.apiValue.equals(apiValue)) {
                return state;
            }
        }

        return null;
    }

    public static TravelClass fromCursor(Cursor cursor, int columnIndex) {
        return TravelClass.get(cursor.getString(columnIndex));
    }
}
