package com.raldatra.android.feature.multi_currency.persistence;

/**
 * Persists the selected currency and the origin of that setting.
 */
public interface CurrencySettingsStore {

    /**
     * Returns the selected currency.
     */
    CurrencyRate getCurrency();

    /**
     * Set the origin of the currency setting.
     *
     * @param currencySettingState the state
     */
    void setCurrencySettingState(String currencySettingState);

    /**
     * Get the origin of the currency setting.
     */
    String getCurrencySettingState();

    /**
     * Replaces the selected currency.
     */
    void setCurrency(CurrencyRate currency);
}
