/*
 * Holds a base currency code together with the list of currencies and their rates.
 */
package com.raldatra.android.feature.multi_currency.api;

import java.util.Collections;
import java.util.List;

public class CurrencyRates {
    public final String base;
    public final List<CurrencyDomain> domains;

    public CurrencyRates(String base, List<CurrencyDomain> domains) {
        this.base = base;
        // The unmodifiable view blocks changes through this field, but the caller's original list
        // can still change it.
        this.domains = Collections.unmodifiableList(domains);
    }
}
