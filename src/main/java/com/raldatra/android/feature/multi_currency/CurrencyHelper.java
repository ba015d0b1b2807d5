/*
 * Reads currency facts for the JVM's default locale and checks whether a domain is the euro.
 */
package com.raldatra.android.feature.multi_currency;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;

import java.util.Currency;
import java.util.Locale;

public class CurrencyHelper {

    public String getDisplayName(Currency currency) {
        return currency.getDisplayName(Locale.getDefault());
    }

    public String getDefaultCurrencyCode() {
        try {
            // Currency.getInstance throws IllegalArgumentException for an unsupported locale
            // country. It returns null when no currency fits, which makes getCurrencyCode throw
            // NullPointerException. Both cases fall back to EUR.
            return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        } catch (IllegalArgumentException | NullPointerException e) {
            return "EUR";
        }
    }

    public boolean isEur(CurrencyDomain currencyDomain) {
        // A null domain counts as not euro.
        return currencyDomain != null && currencyDomain.isoCode.equals("EUR");
    }
}
