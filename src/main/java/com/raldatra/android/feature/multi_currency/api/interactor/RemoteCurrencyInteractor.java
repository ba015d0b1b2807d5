/*
 * A thin layer over ApiService that fetches the rates reply and maps it to CurrencyRates, and
 * forwards user updates unchanged.
 */
package com.raldatra.android.feature.multi_currency.api.interactor;

import com.raldatra.android.feature.multi_currency.api.CurrencyRates;
import com.raldatra.android.feature.multi_currency.mapper.RatesResponseMapper;
import com.raldatra.android.http.ApiService;
import com.raldatra.android.http.model.request.UserRequest;
import com.raldatra.android.http.model.response.MetaAccountResponse;

import rx.Single;

public class RemoteCurrencyInteractor {
    private final ApiService client;
    private final RatesResponseMapper responseMapper;

    public RemoteCurrencyInteractor(ApiService client, RatesResponseMapper mapper) {
        this.client = client;
        responseMapper = mapper;
    }

    /**
     * The mapper runs on each successful reply and sorts the currencies by ISO code, ignoring
     * case, so callers receive them in that order.
     */
    public Single<CurrencyRates> fetchCurrencyRates() {
        return client.getCurrencies()
            .map(responseMapper);
    }

    public Single<MetaAccountResponse> sendRequest(UserRequest request) {
        return client.updateUserRx(request);
    }
}
