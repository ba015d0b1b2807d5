/*
 * Implements CurrencyStore on a CurrencySettingsStore. Base currencies are mapped to and from
 * their stored form, while the code string is passed through as it is.
 */
package com.raldatra.android.feature.multi_currency.api.interactor;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;
import com.raldatra.android.feature.multi_currency.mapper.CurrencyDomainMapper;
import com.raldatra.android.feature.multi_currency.persistence.CurrencySettingsStore;

public class CurrencyStoreImpl implements CurrencyStore {
    private final CurrencySettingsStore dao;
    private final CurrencyDomainMapper mapper;

    public CurrencyStoreImpl(CurrencySettingsStore dao, CurrencyDomainMapper mapper) {
        this.dao = dao;
        this.mapper = mapper;
    }

    @Override
    public CurrencyDomain getBaseCurrency() {
        return mapper.toDomain(dao.getCurrency());
    }

    @Override
    public void setBaseCurrency(CurrencyDomain currency) {
        dao.setCurrency(mapper.toStored(currency));
    }

    @Override
    public void setBaseCode(String code) {
        // This writes through a different DAO call than setBaseCurrency, so the code and the full
        // currency are two separate values.
        dao.setCurrencySettingState(code);
    }

    @Override
    public String getBaseCode() {
        return dao.getCurrencySettingState();
    }
}
