/*
 * Immutable row for the currency list; the constructor copies the label, ISO code and selected
 * flag into public final fields without checking them.
 */
package com.raldatra.android.feature.multi_currency;

/**
 * One line of the currency selector: its label, its ISO code and whether it is the chosen one.
 */
public class CurrencyRow {
    public final String label;
    public final String isoCode;
    public final boolean selected;

    public CurrencyRow(String label, String isoCode, boolean selected) {
        this.label = label;
        this.isoCode = isoCode;
        this.selected = selected;
    }
}
