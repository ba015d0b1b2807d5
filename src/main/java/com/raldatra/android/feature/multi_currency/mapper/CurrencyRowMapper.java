/*
 * Contract for turning currencies into display rows with the base flagged, building a
 * preferred-currency request from a code, and finding the currency behind a row.
 */
package com.raldatra.android.feature.multi_currency.mapper;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.CurrencyRow;
import com.raldatra.android.http.model.request.UserRequest;

import java.util.List;

public interface CurrencyRowMapper {
    List<CurrencyRow> toRows(List<CurrencyDomain> domains, CurrencyDomain baseCurrency);

    UserRequest buildRequest(String currencyCode);

    CurrencyDomain findDomainByRow(List<CurrencyDomain> domains, CurrencyRow row);
}
