package com.raldatra.android.feature.multi_currency.persistence;

/**
 * Persists the whole set of currencies together with their base.
 */
public interface CurrenciesStore {

    /**
     * Get saved currencies, or null if none have been saved.
     */
    PersistedCurrencies getCurrencies();

    /**
     * Save currencies.
     */
    void saveCurrencies(PersistedCurrencies currencies);
}
