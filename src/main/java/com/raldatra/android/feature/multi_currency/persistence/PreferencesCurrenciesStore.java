/*
 * Keeps the whole PersistedCurrencies snapshot as one JSON string under the "prefs:currencies"
 * preference key, and parses it back with the injected Gson.
 */
package com.raldatra.android.feature.multi_currency.persistence;

import com.raldatra.android.content.AppPreferences;
import com.google.gson.Gson;

public class PreferencesCurrenciesStore implements CurrenciesStore {

    private final AppPreferences preferences;
    private final Gson gson;

    public PreferencesCurrenciesStore(AppPreferences preferences,
                                      Gson gson) {
        this.preferences = preferences;
        this.gson = gson;
    }

    @Override
    public PersistedCurrencies getCurrencies() {
        String json = preferences.getString("prefs:currencies", null);
        // A missing or empty value, or the literal "null" that Gson writes for a null snapshot,
        // means nothing was saved, so null is returned without parsing.
        if (json == null || json.length() == 0 || json.equals("null")) return null;

        return gson.fromJson(json, PersistedCurrencies.class);
    }

    @Override
    public void saveCurrencies(PersistedCurrencies currencies) {
        preferences.edit().putString("prefs:currencies", new com.google.gson.GsonBuilder().create().toJson(currencies)).apply();
    }
}
