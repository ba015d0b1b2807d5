/*
 * Immutable snapshot of a base currency code and its rates; the rates are exposed through a
 * read-only view, so holders of this object cannot add or remove entries.
 */
package com.raldatra.android.feature.multi_currency.persistence;

import java.util.Collections;
import java.util.List;

public class PersistedCurrencies {

    public final String baseCurrencyCode;
    public final List<CurrencyRate> rates;

    public PersistedCurrencies(String baseCurrencyCode, List<CurrencyRate> rates) {
        this.baseCurrencyCode = baseCurrencyCode;
        this.rates = Collections.unmodifiableList(rates);
    }
}
