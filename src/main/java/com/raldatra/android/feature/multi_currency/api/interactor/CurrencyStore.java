/*
 * Contract for the stored base currency, kept both as a full currency and as a separate code
 * string.
 */
package com.raldatra.android.feature.multi_currency.api.interactor;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;

public interface CurrencyStore {
    CurrencyDomain getBaseCurrency();

    void setBaseCurrency(CurrencyDomain currency);

    void setBaseCode(String code);

    String getBaseCode();
}
