/*
 * Converts a whole rate set between the domain CurrencyRates and the persisted
 * PersistedCurrencies.
 */
package com.raldatra.android.feature.multi_currency.mapper;

import com.raldatra.android.feature.multi_currency.api.CurrencyRates;
import com.raldatra.android.feature.multi_currency.persistence.PersistedCurrencies;

public interface RatesMapper {
    CurrencyRates toRates(PersistedCurrencies persisted);

    PersistedCurrencies toStored(CurrencyRates rates);
}
