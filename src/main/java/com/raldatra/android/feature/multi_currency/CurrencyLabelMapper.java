/*
 * Builds a row label from the currency symbol, a slash and the ISO code, for example "€/EUR" when
 * the symbol function returns "€".
 */
package com.raldatra.android.feature.multi_currency;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;

public class CurrencyLabelMapper implements rx.functions.Func1<CurrencyDomain, String> {

    private final CurrencySymbolFunction symbolFunction;

    public CurrencyLabelMapper(CurrencySymbolFunction symbolFunction) {
        this.symbolFunction = symbolFunction;
    }

    @Override
    public String call(CurrencyDomain domain) {
        return symbolFunction.call(domain) + "/" + domain.isoCode;
    }

}
