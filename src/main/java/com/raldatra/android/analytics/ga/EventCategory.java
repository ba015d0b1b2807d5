/*
 * Lists Google Analytics event categories, each carrying the exact string sent as the hit's
 * category.
 */
package com.raldatra.android.analytics.ga;

public enum EventCategory {

    ACCOUNT("account"),
    DEEPLINK("deeplink"),
    HELP_SECTION("helpSection"),
    ONBOARDING("onboarding"),
    REAL_TIME("realTime"),
    SIGN_UP("signup"),
    /**
     * These three labels double as the train/coach values that `EcommerceHits.getTransportLabel`
     * sends as dimension 34.
     */
    TRAIN("TRAIN"),
    COACH("COACH"),
    TRAIN_AND_COACH("TRAIN AND COACH"),
    FILTERS_APPLIED("apply filter"),
    ORDER_INTENT("order intent"),
    CURRENCY_SWITCHED("currency switcher|switch currency"),
    SEARCH_TAB_CHANGE("search tab change"),
    MIGRATION_MODAL("migration modal"),
    MIGRATION_BANNER("migration banner"),
    MIGRATION_BANNER_ACTION("migration banner action"),
    MIGRATION_BUTTON_CLICKED("migration button clicked"),

    SEARCH("search"),
    SEATING_OPTIONS("seating options - eu overview");

    public final String label;

    EventCategory(final String label) {
        this.label = label;
    }
}
