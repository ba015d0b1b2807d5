/*
 * On a successful login response, builds an account from the returned user and meta token, tagged
 * with the login mode set beforehand (email unless changed), and hands it to the application
 * listener.
 */
package com.raldatra.android.http.callback;

import com.raldatra.android.accounts.Account2;
import com.raldatra.android.feature.login.LoginType;
import com.raldatra.android.http.model.response.AccountResponse;

import retrofit2.Response;

public abstract class LoginCallback<T extends AccountResponse> extends ApiCallback<T> {
    private LoginType loginMode = LoginType.EMAIL;

    @Override
    protected void handleResponse(T response, Response raw) {
        String authToken = response.meta.token;
        Account2 account = Account2.fromUser(getApplicationContext(), response.user, authToken, loginMode);
        // Makes it the current account (AccountDelegate -> AccountsModule.setCurrentAccount).
        getApp().onAccountRemoved(account);
    }

    /**
     * Must be called before the response arrives to take effect for this login.
     */
    public void setLoginMode(LoginType loginMode) {
        this.loginMode = loginMode;
    }
}
