/*
 * Lists Google Analytics event actions, each carrying the exact string sent as the hit's action.
 * It also offers a generic enum lookup by constant name that reports misses to Crashlytics instead
 * of throwing.
 */
package com.raldatra.android.analytics.ga;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Locale;

public enum EventAction {

    ABOUT_TRAINLINE("aboutTrainline"),
    OFFERED("offered"),
    NOT_OFFERED("notOffered"),
    PROMO_CODE("promocode"),
    SEARCH("search"),
    SIGN_IN("signin"),
    SIGN_UP_WITH_PROMO_CODE("signupWithPromocode"),
    SIGN_UP_WIHOUT_PROMO_CODE("signupWithoutPromocode"),
    LAUNCH("launch"),
    TRAIN("train"),
    COACH("coach"),
    FASTEST_SEARCH_FILTER("fastest"),
    COACHES_SEARCH_FILTER("coaches"),
    FLEXIBLE("flexi"),
    NON_FLEXIBLE("nonflexi"),
    SEMI_FLEXIBLE("semiflexi"),
    SUCCESS("success"),
    FAILURE("failure"),
    UNKNOWN("unknown"),
    DETECTED("detected"),
    SELECTED("selected"),
    DEFAULTED("defaulted"),
    DISPLAYED("displayed"),
    CLOSED("closed"),
    CLICKED("clicked"),
    SEARCH_RESULTS_RETURNED("search results returned"),
    SEATMAP_OPTION_VIEWED("Seatmap option viewed");

    public final String label;

    EventAction(final String label) {
        this.label = label;
    }

    /**
     * Matches constant names, not labels, after trimming and upper-casing in `Locale.ROOT`, so "
     * coach" finds `COACH` but "signin" finds nothing because the constant is `SIGN_UP`-style
     * `SIGN_IN`. A null argument or a miss returns null. A miss also records the exception and a
     * log line in Crashlytics.
     */
    public static <T extends Enum<T>> T valueOfSafe(Class<T> enumType,
                                                    String searchValue) {
        if (enumType == null || searchValue == null) {
            return null;
        }
        try {
            return Enum.valueOf(enumType, searchValue.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log("Could not find string in Enum : " + searchValue);
        }
        return null;
    }
}
