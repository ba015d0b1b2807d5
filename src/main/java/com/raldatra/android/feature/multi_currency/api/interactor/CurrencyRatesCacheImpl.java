/*
 * Implements the rates cache on a CurrenciesStore and converts between persisted and domain form
 * with a RatesMapper. loadRates and getCachedRates treat missing data differently: the first emits
 * an error, the second returns null.
 */
package com.raldatra.android.feature.multi_currency.api.interactor;

import com.raldatra.android.feature.multi_currency.api.CurrencyRates;
import com.raldatra.android.feature.multi_currency.exception.CurrencyRatesUnavailableException;
import com.raldatra.android.feature.multi_currency.mapper.RatesMapper;
import com.raldatra.android.feature.multi_currency.persistence.CurrenciesStore;
import com.raldatra.android.feature.multi_currency.persistence.PersistedCurrencies;

import java.util.concurrent.Callable;

import rx.Single;

public class CurrencyRatesCacheImpl implements CurrencyRatesCache {
    private final CurrenciesStore store;
    private final RatesMapper mapper;

    public CurrencyRatesCacheImpl(CurrenciesStore store, RatesMapper mapper) {
        this.store = store;
        this.mapper = mapper;
    }

    @Override
    public Single<CurrencyRates> loadRates() {
        // The store is read only when the Single is subscribed, and again on each new
        // subscription. A missing record becomes an onError carrying
        // CurrencyRatesUnavailableException, which is what the repository's fallback emits when
        // nothing was ever saved.
        return Single.fromCallable(new Callable<CurrencyRates>() {
            @Override
            public CurrencyRates call() throws CurrencyRatesUnavailableException {
                PersistedCurrencies currencies = store.getCurrencies();
                if (currencies == null) {
                    throw new CurrencyRatesUnavailableException();
                }
                return mapper.toRates(currencies);
            }
        });
    }

    @Override
    public CurrencyRates getCachedRates() {
        final PersistedCurrencies currencies = store.getCurrencies();
        // It also returns null when the base code or the rate list is missing, so toRates always
        // gets a non-null list here.
        if (currencies == null || currencies.baseCurrencyCode == null || currencies.rates == null) {
            return null;
        }
        return mapper.toRates(currencies);
    }

    @Override
    public void saveRates(CurrencyRates rates) {
        store.saveCurrencies(mapper.toStored(rates));
    }
}
