/*
 * Static builders that wire the multi-currency persistence and network objects from a Context.
 * Each call creates its own Gson, and its stores are built over whatever
 * AppPreferences.getInstance returns for that context. One builder returns the rates cache over
 * PreferencesCurrenciesStore and another the currency store over PreferencesCurrencySettings. The
 * third builds a fresh pair of both and combines them with a remote interactor, using the
 * account's API client, into a CurrencyRepository.
 */
package com.raldatra.android.feature.multi_currency;

import android.content.Context;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.content.AppPreferences;
import com.raldatra.android.feature.multi_currency.api.CurrencyRepository;
import com.raldatra.android.feature.multi_currency.api.CurrencyService;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyRatesCache;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyRatesCacheImpl;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStoreImpl;
import com.raldatra.android.feature.multi_currency.api.interactor.RemoteCurrencyInteractor;
import com.raldatra.android.feature.multi_currency.mapper.RatesResponseMapper;
import com.raldatra.android.feature.multi_currency.mapper.StoredCurrencyMapper;
import com.raldatra.android.feature.multi_currency.mapper.StoredRatesMapper;
import com.raldatra.android.feature.multi_currency.persistence.PreferencesCurrenciesStore;
import com.raldatra.android.feature.multi_currency.persistence.PreferencesCurrencySettings;
import com.raldatra.android.http.ApiClient;
import com.google.gson.Gson;

public class CurrencyFactory {

    /**
     * Returns the rates cache, which the selector fragment passes both to its repository and to
     * its presenter.
     */
    public static CurrencyRatesCache createPreferredCurrencyInteractor(Context context) {
        Gson gson = new Gson();
        AppPreferences preferences = AppPreferences.getInstance(context);
        PreferencesCurrenciesStore store = new PreferencesCurrenciesStore(preferences, gson);
        return new CurrencyRatesCacheImpl(store, new StoredRatesMapper(new StoredCurrencyMapper()));
    }

    /**
     * Returns the store holding the base currency and its source label, as read and written by the
     * selector classes and the default selector.
     */
    public static CurrencyStore createCurrencyListInteractor(Context context) {
        Gson gson = new Gson();
        AppPreferences preferences = AppPreferences.getInstance(context);
        PreferencesCurrencySettings store = new PreferencesCurrencySettings(preferences, gson);
        return new CurrencyStoreImpl(store, new StoredCurrencyMapper());
    }

    /**
     * Builds the same kinds of cache and store as the two methods above, as new instances. It
     * returns them behind the CurrencyService interface together with the remote interactor.
     */
    public static CurrencyService createCurrencyApi(Account2 account, Context context) {
        ApiClient apiClient = account.getApiClient();

        Gson gson = new Gson();
        AppPreferences preferences = AppPreferences.getInstance(context);
        CurrencyRatesCacheImpl cache = new CurrencyRatesCacheImpl(
                new PreferencesCurrenciesStore(preferences, gson),
                new StoredRatesMapper(new StoredCurrencyMapper())
        );
        PreferencesCurrencySettings preferenceCurrencyRepositoryImpl = new PreferencesCurrencySettings(preferences, gson);
        CurrencyStoreImpl currencyStore = new CurrencyStoreImpl(preferenceCurrencyRepositoryImpl, new StoredCurrencyMapper());

        return new CurrencyRepository(new RemoteCurrencyInteractor(apiClient, new RatesResponseMapper()), cache, currencyStore);
    }

}
