/*
 * Declares two RxJava calls, one sending a user update and one fetching currency rates; each
 * Single emits one response or an error.
 */
package com.raldatra.android.http;

import com.raldatra.android.feature.multi_currency.api.RatesResponse;
import com.raldatra.android.http.model.request.UserRequest;
import com.raldatra.android.http.model.response.MetaAccountResponse;

import rx.Single;

public interface ApiService {

    Single<MetaAccountResponse> updateUserRx(UserRequest requestBody);

    Single<RatesResponse> getCurrencies();
}
