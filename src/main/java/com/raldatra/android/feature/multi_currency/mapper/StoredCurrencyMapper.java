/*
 * Copies a currency's code and rate field by field between CurrencyDomain and the stored
 * CurrencyRate, without checking or changing any value.
 */
package com.raldatra.android.feature.multi_currency.mapper;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.persistence.CurrencyRate;

public class StoredCurrencyMapper implements CurrencyDomainMapper {
    @Override
    public CurrencyDomain toDomain(CurrencyRate stored) {
        return new CurrencyDomain(stored.currencyCode, stored.rate);
    }

    @Override
    public CurrencyRate toStored(CurrencyDomain domain) {
        return new CurrencyRate(domain.isoCode, domain.rate);
    }
}
