/*
 * Copies the email from a successful response's meta onto the account the subclass supplies, so
 * the stored email matches the latest response.
 */
package com.raldatra.android.http.callback;

import android.text.TextUtils;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.response.MetaResponse;

import retrofit2.Response;

/**
 * An API callback that tracks the current account.
 */
public abstract class AccountCallback<T extends MetaResponse> extends ApiCallback<T> {
    @Override
    protected void handleResponse(T response, Response raw) {
        Account2 account = getAccount();

        if (account != null && response != null) {
            String email = response.meta.email;
            // A null or empty email leaves the stored one as it is; a null account or response
            // skips the update entirely.
            if (!TextUtils.isEmpty(email)) {
                account.setEmail(email);
            }
        }
    }

    protected abstract Account2 getAccount();
}
