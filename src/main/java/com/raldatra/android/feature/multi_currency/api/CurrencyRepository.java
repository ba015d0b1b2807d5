/*
 * Combines a remote source, a rates cache and a base-currency store behind CurrencyService.
 * refreshRates fetches fresh rates, saves them to the cache, and replaces the stored base currency
 * with the fresh entry that has the same ISO code. If anything fails it falls back to the cache.
 * fetchRates passes a user request to the remote side unchanged.
 */
package com.raldatra.android.feature.multi_currency.api;

import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyRatesCache;
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore;
import com.raldatra.android.feature.multi_currency.api.interactor.RemoteCurrencyInteractor;
import com.raldatra.android.http.model.request.UserRequest;
import com.raldatra.android.http.model.response.MetaAccountResponse;

import rx.Single;
import rx.functions.Action1;

public class CurrencyRepository implements CurrencyService {
    private final RemoteCurrencyInteractor remoteInteractor;
    private final CurrencyRatesCache cache;
    private final CurrencyStore localStore;

    public CurrencyRepository(RemoteCurrencyInteractor remoteInteractor,
        CurrencyRatesCache cache, CurrencyStore localStore) {
        this.remoteInteractor = remoteInteractor;
        this.cache = cache;
        this.localStore = localStore;
    }

    @Override
    public Single<CurrencyRates> refreshRates() {
        // The fallback is attached after doOnSuccess, so an exception thrown while saving also
        // ends in the cached rates. For example, a stored base of EUR at 0.90 and a fresh EUR at
        // 0.92 leaves EUR at 0.92 stored.
        return remoteInteractor.fetchCurrencyRates()
            .doOnSuccess(new Action1<CurrencyRates>() {
                @Override
                public void call(CurrencyRates rates) {
                    cache.saveRates(rates);
                    localStore.setBaseCurrency(findOrDefault(rates, localStore.getBaseCurrency()));
                }
            })
            // falls back to the locally stored rates when the request fails
            .onErrorResumeNext(cache.loadRates());
    }

    @Override
    public Single<MetaAccountResponse> fetchRates(UserRequest request) {
        return remoteInteractor.sendRequest(request);
    }

    /**
     * Matches ISO codes exactly, including case. With no match it reads the stored base again, so
     * setBaseCurrency receives the current stored value.
     */
    private CurrencyDomain findOrDefault(CurrencyRates rates, CurrencyDomain base) {
        for (CurrencyDomain currency : rates.domains) {
            if (currency.isoCode.equals(base.isoCode)) {
                return currency;
            }
        }
        return localStore.getBaseCurrency();
    }
}
