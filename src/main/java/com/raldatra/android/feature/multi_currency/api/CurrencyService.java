/*
 * Contract for refreshing currency rates and for sending a user request that returns account data,
 * both as Singles.
 */
package com.raldatra.android.feature.multi_currency.api;

import com.raldatra.android.http.model.request.UserRequest;
import com.raldatra.android.http.model.response.MetaAccountResponse;

import rx.Single;

public interface CurrencyService {
    Single<CurrencyRates> refreshRates();

    Single<MetaAccountResponse> fetchRates(UserRequest request);
}
