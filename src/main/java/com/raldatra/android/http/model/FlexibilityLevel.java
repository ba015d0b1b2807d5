/*
 * Defines the three fare flexibility levels, which Gson reads from the strings flexi, nonflexi and
 * semiflexi. Each level carries a numeric rank and three string resource ids. fromString and
 * toStoredValue convert between constants and those strings through one converter built from the
 * enum class. The getters resolve each resource against the given Context at call time, so the
 * text follows that Context's resources.
 */
package com.raldatra.android.http.model;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.util.EnumSerializedNames;

import com.google.gson.annotations.SerializedName;

/**
 * JSON model for the flexibility level of a result.
 */
public enum FlexibilityLevel {
    @SerializedName("flexi")
    FLEXIBLE(2, R.string.ui_android_results_pro, R.string.ui_search_results_filters_pro, R.string.ui_search_results_filters_tickets_fully_flexible_description),

    @SerializedName("nonflexi")
    NON_FLEXIBLE(0, R.string.ui_android_results_cheapest, R.string.ui_search_results_filters_cheapest, R.string.ui_search_results_filters_tickets_cheapest_description),

    @SerializedName("semiflexi")
    SEMI_FLEXIBLE(1, R.string.ui_android_results_exchangeable, R.string.ui_search_results_filters_exchangeable, R.string.ui_search_results_filters_tickets_semi_flexible_description);

    /**
     * Created once when the enum class initialises and shared by both static lookups.
     */
    private static final EnumSerializedNames<FlexibilityLevel> converter
            = EnumSerializedNames.of(FlexibilityLevel.class);

    public static FlexibilityLevel fromString(String string) {
        return converter.fromSerializedName(string);
    }

    public static String toStoredValue(FlexibilityLevel level) {
        return converter.toSerializedName(level);
    }

    /**
     * Rank runs from 0 (NON_FLEXIBLE) through 1 (SEMI_FLEXIBLE) to 2 (FLEXIBLE). Declaration order
     * differs, so ordinal() gives FLEXIBLE 0 and NON_FLEXIBLE 1 and cannot replace this value when
     * ordering.
     */
    public final int level;
    private final int titleRes;
    private final int filterLabelRes;
    private final int descriptionRes;

    FlexibilityLevel(int level, int titleRes, int filterLabelRes, int descriptionRes) {
        this.level = level;
        this.titleRes = titleRes;
        this.filterLabelRes = filterLabelRes;
        this.descriptionRes = descriptionRes;
    }

    public String getDescription(Context context) {
        return context.getString(descriptionRes);
    }

    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    public String getFilterLabel(Context context) {
        return context.getString(filterLabelRes);
    }
}
