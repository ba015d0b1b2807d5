/*
 * Operations the selector screen calls on its presenter: start and stop loading rates, save a
 * chosen row as the preferred currency, and sync that choice.
 */
package com.raldatra.android.feature.multi_currency;

import com.raldatra.android.feature.multi_currency.api.CurrencyDomain;

import java.util.List;

public interface CurrencySelectorPresenter {

    void start();

    void stop();

    void syncPreferredCurrency(CurrencyRow activeRow);

    void savePreferredCurrency(List<CurrencyDomain> currencies, CurrencyRow activeRow);
}
