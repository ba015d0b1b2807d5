package com.raldatra.android.http;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.raldatra.android.CaptainApplication;
import com.raldatra.android.accounts.Account;
import com.raldatra.android.http.model.request.RequestContext;
import com.raldatra.android.http.model.response.MetaResponse;

import java.util.concurrent.TimeUnit;

import okhttp3.a0;
import okhttp3.c0;
import okhttp3.u;
import okhttp3.v;

public class AuthInterceptor implements v {

    /**
     * The maximum time we allow tokens to live, before they get refreshed.
     */
    public static final long MAX_TOKEN_AGE_MILLIS = TimeUnit.DAYS.toMillis(30);

    private final CaptainApplication application;

    private final String accountName;

    public AuthInterceptor(final CaptainApplication application, final String accountName) {
        this.application = application;
        this.accountName = accountName;
    }

    @Nullable
    private String requestAccessToken(final v.a chain, final a0 request, final String token) {
        // The token refresh goes to the account endpoint under the current base URL, reusing the
        // client headers of the original request.
        final u url = ApiBaseUrlInterceptor.getInstance(application).getBaseUrl().l()
                .b("account")
                .f();
        final a0 accessTokenRequest = new a0.a()
                .c()
                .f("Accept", "application/json")
                .f("Accept-Language", request.d("Accept-Language"))
                .f(
                        "Authorization",
                        CaptainApi.AuthorizationHeader.tokenValue(token))
                .f("User-Agent", request.d("User-Agent"))
                .f("X-CT-Client-Id", request.d("X-CT-Client-Id"))
                .f("X-CT-Request-Context", RequestContext.APP.value)
                .r(url)
                .a();
        // Sent through the same chain, so later interceptors still apply to the refresh call.
        final c0 accessTokenResponse = chain.a(accessTokenRequest);
        if (accessTokenResponse.r() && accessTokenResponse.a() != null) {
            final MetaResponse metaResponse =
                    ApiClient.GSON.i(accessTokenResponse.a().b(), MetaResponse.class);
            accessTokenResponse.close(); // this also releases the underlying connection
            // A null meta access token or an unsuccessful response both yield null, which the
            // caller stores as the new token.
            return metaResponse == null ? null : metaResponse.meta.accessToken;
        } else {
            accessTokenResponse.close();

            // Could not refresh token !
            return null;
        }
    }

    /**
     * Accounts that are not signed in, or have a negative timestamp, are never treated as expired.
     */
    private boolean isTokenExpired(final Account account) {
        if (!account.isSignedIn()) {
            return false;
        }
        final long tokenTimeMillis = account.getAccessTokenTimestamp();
        if (tokenTimeMillis < 0) {
            return false;
        }

        // Example: a token stamped 31 days ago exceeds the 30-day limit and gets refreshed.
        return System.currentTimeMillis() - tokenTimeMillis > MAX_TOKEN_AGE_MILLIS;
    }

    @Override
    public c0 intercept(final v.a chain) {
        final a0 incomingRequest = chain.r();
        final Account account = application.findAccount(accountName);

        // Synchronizing keeps concurrent requests from refreshing the same token more than once at
        // the same time.
        synchronized (this) {
            // Refresh the access token only if it is too old
            if (isTokenExpired(account)) {
                final String token = requestAccessToken(chain, incomingRequest, account.getAccessToken());
                // The result is stored even when the refresh failed, replacing the old token with
                // null.
                account.setAccessToken(token);
            }
        }

        // When we have a token : we need to sign the request with it
        a0 outboundRequest = incomingRequest;
        if (account.isSignedIn()) {
            final String token = account.getAccessToken();
            // An empty token leaves the request unsigned instead of sending an empty Authorization
            // value.
            if (!TextUtils.isEmpty(token)) {
                outboundRequest = outboundRequest.i()
                        .f("Authorization", CaptainApi.AuthorizationHeader.tokenValue(token))
                        .a();
            }
        }

        final c0 response = chain.a(outboundRequest);

        // Anonymous accounts never trigger sign-out on 401; the response is still returned to the
        // caller.
        if (response.e() == 401 && !account.isAnonymous()) {
            // Unauthorized: ask the app to sign out
            application.getApplicationContext().sendBroadcast(new Intent("signout"));
        }

        return response;
    }
}
