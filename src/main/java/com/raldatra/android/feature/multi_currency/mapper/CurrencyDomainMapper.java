/*
 * Converts one currency between the domain type and the persisted CurrencyRate, in both
 * directions.
 */
package com.raldatra.android.feature.multi_currency.mapper;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.persistence.CurrencyRate;

public interface CurrencyDomainMapper {
    CurrencyDomain toDomain(CurrencyRate currency);

    CurrencyRate toStored(CurrencyDomain net);
}
