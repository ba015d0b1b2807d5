/*
 * Converts whole rate sets between domain and persisted form. Each currency goes through a
 * CurrencyDomainMapper, and the base code is copied as it is. Both directions keep the order of
 * the list.
 */
package com.raldatra.android.feature.multi_currency.mapper;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.api.CurrencyRates;
import com.raldatra.android.feature.multi_currency.persistence.CurrencyRate;
import com.raldatra.android.feature.multi_currency.persistence.PersistedCurrencies;

import java.util.ArrayList;
import java.util.List;

public class StoredRatesMapper implements RatesMapper {
    private final CurrencyDomainMapper currencyMapper;

    public StoredRatesMapper(CurrencyDomainMapper currencyMapper) {
        this.currencyMapper = currencyMapper;
    }

    @Override
    public CurrencyRates toRates(PersistedCurrencies currencies) {
        List<CurrencyDomain> rates = new ArrayList<>();
        for (CurrencyRate storedCurrency : currencies.rates) {
            rates.add(currencyMapper.toDomain(storedCurrency));
        }
        // CurrencyRates wraps this new list in an unmodifiable view, and no other reference to the
        // list is kept.
        return new CurrencyRates(currencies.baseCurrencyCode, rates);
    }

    @Override
    public PersistedCurrencies toStored(CurrencyRates rates) {
        List<CurrencyRate> storedCurrencies = new ArrayList<>();
        for (CurrencyDomain domain : rates.domains) {
            storedCurrencies.add(currencyMapper.toStored(domain));
        }
        return new PersistedCurrencies(rates.base, storedCurrencies);
    }
}
