/*
 * Contract for reading currency rates, either lazily as a Single or at once, and for saving them.
 */
package com.raldatra.android.feature.multi_currency.api.interactor;

import com.raldatra.android.feature.multi_currency.api.CurrencyRates;

import rx.Single;

public interface CurrencyRatesCache {
    Single<CurrencyRates> loadRates();

    CurrencyRates getCachedRates();

    void saveRates(CurrencyRates rates);
}
