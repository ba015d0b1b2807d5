package com.raldatra.android.http;

import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.raldatra.android.CaptainApplication;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.http.model.request.NotificationSource;
import com.raldatra.android.http.model.response.MetaResponse;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {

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
    private String requestAccessToken(final Interceptor.Chain chain, final Request request, final String token) throws IOException {
        // The token refresh goes to the account endpoint under the current base URL, reusing the
        // client headers of the original request.
        final HttpUrl url = ApiBaseUrlInterceptor.getInstance(application).buildBaseUrl().newBuilder()
                .addPathSegment("account")
                .build();
        final Request accessTokenRequest = new Request.Builder()
                .get()
                .header("Accept", "application/json")
                .header("Accept-Language", request.header("Accept-Language"))
                .header(
                        "Authorization",
                        CaptainApi.AuthorizationHeader.tokenValue(token))
                .header("User-Agent", request.header("User-Agent"))
                .header("X-CT-Client-Id", request.header("X-CT-Client-Id"))
                .header("X-CT-Request-Context", NotificationSource.APP.label)
                .url(url)
                .build();
        // Sent through the same chain, so later interceptors still apply to the refresh call.
        final Response accessTokenResponse = chain.proceed(accessTokenRequest);
        if (accessTokenResponse.isSuccessful() && accessTokenResponse.body() != null) {
            final MetaResponse metaResponse =
                    ApiClient.GSON.fromJson(accessTokenResponse.body().charStream(), MetaResponse.class);
            accessTokenResponse.close(); // this also releases the underlying connection
            // A null meta token or an unsuccessful response both yield null, in which case
            // the caller keeps the current token.
            return metaResponse == null ? null : metaResponse.meta.token;
        } else {
            accessTokenResponse.close();

            // Could not refresh token !
            return null;
        }
    }

    /**
     * Accounts that are not signed in, or have a negative timestamp, are never treated as expired.
     */
    private boolean isTokenExpired(final Account2 account) {
        if (!account.isAuthenticated()) {
            return false;
        }
        final long tokenTimeMillis = account.getLastAuthTokenRefreshTimestamp();
        if (tokenTimeMillis < 0) {
            return false;
        }

        // Example: a token stamped 31 days ago exceeds the 30-day limit and gets refreshed.
        return System.currentTimeMillis() - tokenTimeMillis > MAX_TOKEN_AGE_MILLIS;
    }

    @Override
    public Response intercept(final Interceptor.Chain chain) throws IOException {
        final Request incomingRequest = chain.request();
        final Account2 account = application.findAccount(accountName);
        // A client key that names no account (the ticket file cache) sends its requests unsigned.
        if (account == null) {
            return chain.proceed(incomingRequest);
        }

        // Synchronizing keeps concurrent requests from refreshing the same token more than once at
        // the same time.
        synchronized (this) {
            // Refresh the access token only if it is too old
            if (isTokenExpired(account)) {
                final String token = requestAccessToken(chain, incomingRequest, account.getAuthToken());
                // The result is stored only when the refresh succeeded; otherwise the old token is
                // kept.
                if (token != null) {
                    account.setAuthToken(token);
                }
            }
        }

        // When we have a token : we need to sign the request with it
        Request outboundRequest = incomingRequest;
        if (account.isAuthenticated()) {
            final String token = account.getAuthToken();
            // An empty token leaves the request unsigned instead of sending an empty Authorization
            // value.
            if (!TextUtils.isEmpty(token)) {
                outboundRequest = outboundRequest.newBuilder()
                        .header("Authorization", CaptainApi.AuthorizationHeader.tokenValue(token))
                        .build();
            }
        }

        final Response response = chain.proceed(outboundRequest);

        // Anonymous accounts never trigger sign-out on 401; the response is still returned to the
        // caller.
        if (response.code() == 401 && !account.isVisitor()) {
            // Unauthorized: ask the app to sign out
            application.getApplicationContext().sendBroadcast(new Intent("signout"));
        }

        return response;
    }
}
