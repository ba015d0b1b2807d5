/*
 * Builds display rows and user requests from currencies, taking each row's label from a
 * CurrencyLabelMapper and matching rows to currencies by ISO code.
 */
package com.raldatra.android.feature.multi_currency.mapper;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.CurrencyLabelMapper;
import com.raldatra.android.feature.multi_currency.CurrencyRow;
import com.raldatra.android.http.model.request.UserRequest;

import java.util.ArrayList;
import java.util.List;

public class CurrencyRowMapperImpl implements CurrencyRowMapper {
    private final CurrencyLabelMapper nameProvider;

    public CurrencyRowMapperImpl(CurrencyLabelMapper provider) {
        nameProvider = provider;
    }

    @Override
    public List<CurrencyRow> toRows(List<CurrencyDomain> domains, CurrencyDomain base) {
        List<CurrencyRow> rows = new ArrayList<>();
        for (CurrencyDomain domain : domains) {
            final String isoCode = domain.isoCode;
            // The base match ignores case, so a base code of usd flags the USD row.
            // findDomainByRow compares with case.
            final boolean isBase = isoCode.equalsIgnoreCase(base.isoCode);
            rows.add(new CurrencyRow(nameProvider.call(domain), isoCode, isBase));
        }
        return rows;
    }

    @Override
    public UserRequest buildRequest(String currencyCode) {
        return UserRequest.builder()
            .setPreferredCurrency(currencyCode)
            .build();
    }

    @Override
    public CurrencyDomain findDomainByRow(List<CurrencyDomain> domains, CurrencyRow row) {
        CurrencyDomain result = null;
        for (CurrencyDomain domain : domains) {
            if (domain.isoCode.equals(row.isoCode)) {
                result = domain;
            }
        }
        return result;
    }
}
