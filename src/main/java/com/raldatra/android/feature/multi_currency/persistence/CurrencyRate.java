/*
 * Immutable pair of a currency code and a float rate, stored as JSON.
 */
package com.raldatra.android.feature.multi_currency.persistence;

public class CurrencyRate {

    public final String currencyCode;
    public final float rate;

    public CurrencyRate(String currencyCode, float rate) {
        this.currencyCode = currencyCode;
        this.rate = rate;
    }
}
