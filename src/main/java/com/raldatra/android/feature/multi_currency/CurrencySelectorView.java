/*
 * Screen operations the selector presenter calls: list currencies, show a network or generic
 * error, and close with or without a result.
 */
package com.raldatra.android.feature.multi_currency;

import com.raldatra.android.feature.multi_currency.api.CurrencyRates;

import java.util.List;

public interface CurrencySelectorView {

    void showNoNetworkError();

    void showGenericError();

    void showCurrencies(CurrencyRates rates, List<CurrencyRow> currencies);

    void close();

    void finishWithResult();
}
