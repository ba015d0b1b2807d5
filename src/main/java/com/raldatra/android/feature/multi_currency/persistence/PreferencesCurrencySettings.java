/*
 * Keeps the chosen currency and a label for where it came from in preferences. The currency is
 * stored as JSON under "prefs:currency" and the origin as a plain string. When nothing usable is
 * stored, reads fall back to EUR at rate 1.0 and to the DEFAULT source label.
 */
package com.raldatra.android.feature.multi_currency.persistence;

import com.raldatra.android.content.AppPreferences;
import com.google.gson.Gson;

public class PreferencesCurrencySettings implements CurrencySettingsStore {

    private static final CurrencyRate DEFAULT_CURRENCY = new CurrencyRate("EUR", 1.0f);

    private final Gson gson;
    private final AppPreferences preferences;

    public PreferencesCurrencySettings(AppPreferences preferences, Gson gson) {
        this.gson = gson;
        this.preferences = preferences;
    }

    @Override
    public CurrencyRate getCurrency() {
        String json = preferences.getString("prefs:currency", null);
        // An absent or empty value, or the literal "null" JSON, returns the shared default instead
        // of being parsed.
        if (json == null || json.length() == 0 || json.equals("null")) {
            return DEFAULT_CURRENCY;
        }

        CurrencyRate rate = gson.fromJson(json, CurrencyRate.class);
        // JSON that parses but has no currency code, such as {}, also falls back to the default.
        if (rate.currencyCode == null) return DEFAULT_CURRENCY;
        return rate;
    }

    @Override
    public void setCurrencySettingState(String currencySettingState) {
        preferences.edit().putString("prefs:currencySettingState", currencySettingState).apply();
    }

    @Override
    public String getCurrencySettingState() {
        return preferences.getString("prefs:currencySettingState", CurrencySource.DEFAULT.label);
    }

    @Override
    public void setCurrency(CurrencyRate currencyInfo) {
        preferences.edit().putString("prefs:currency", new com.google.gson.GsonBuilder().create().toJson(currencyInfo)).apply();
    }
}
