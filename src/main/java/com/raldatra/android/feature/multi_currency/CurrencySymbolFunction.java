/*
 * Looks up a domain's currency symbol for the default locale; an unknown ISO code makes
 * Currency.getInstance throw IllegalArgumentException.
 */
package com.raldatra.android.feature.multi_currency;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;

import java.util.Currency;

public class CurrencySymbolFunction implements rx.functions.Func1<CurrencyDomain, String> {

    @Override
    public String call(CurrencyDomain domain) {
        return Currency.getInstance(domain.isoCode).getSymbol();
    }

}
