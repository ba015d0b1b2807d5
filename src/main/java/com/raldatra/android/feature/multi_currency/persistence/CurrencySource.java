package com.raldatra.android.feature.multi_currency.persistence;

/**
 * Where the current currency setting came from. Each label is the string that gets persisted.
 */
public enum CurrencySource {
    /**
     * Currency selected manually by the user.
     */
    MANUAL("selected"),

    /**
     * Currency detected automatically.
     */
    AUTOMATIC("detected"),

    /**
     * Default currency.
     */
    DEFAULT("defaulted");

    /**
     * This value is stored in preferences, so renaming a label breaks settings that are already
     * saved.
     */
    public final String label;

    CurrencySource(String label) {
        this.label = label;
    }
}
