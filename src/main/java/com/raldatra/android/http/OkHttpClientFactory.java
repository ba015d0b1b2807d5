/*
 * Builds an OkHttpClient for one auth token, with 90-second connect and read timeouts and a fixed
 * chain of application interceptors. createClient must run first: it stores the application object
 * that the inner interceptors read at request time rather than when built, so calling it again on
 * the same factory changes what earlier clients read too. Interceptors run in the order added on
 * the way out, so ServiceStatusInterceptor receives the response only after AuthInterceptor has
 * returned it.
 */
package com.raldatra.android.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.raldatra.android.CaptainApplication;
import com.raldatra.android.accounts.Account2;
import com.raldatra.android.app.Installation;
import com.raldatra.android.util.LocaleUtils;
import com.raldatra.android.util.LocaleUtils2;
import com.raldatra.android.util.Logger;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A {@link OkHttpClient} factory that configures a client to work with the app's API.
 */
public final class OkHttpClientFactory {
    private static final String TAG = Logger.truncateTag("OkHttpClient");
    private CaptainApplication application;

    public static OkHttpClient.Builder withDefaults(OkHttpClient.Builder builder) {
        return builder;
    }

    private final class UserAgentInterceptor implements Interceptor {
        private final String userAgent;

        private UserAgentInterceptor() {
            userAgent = buildUserAgent();
        }

        /**
         * The value is computed once per interceptor; with Android release "13" and SDK 33 its
         * middle part reads "Android/13(33)".
         */
        private String buildUserAgent() {
            return String
                    .format(
                            Locale.US,
                            "RailClient/%s(%d) Android/%s(%d) %s(%s)",
                            "87",
                            8701,
                            Build.VERSION.RELEASE,
                            Build.VERSION.SDK_INT,
                            Build.MANUFACTURER,
                            Build.MODEL);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            Request.Builder builder = request.newBuilder();
            // header replaces any User-Agent already on the request rather than adding a second
            // one.
            builder.header("User-Agent", userAgent);

            String clientId = Installation.getId(application);
            // The client id header is added only when Installation yields a non-empty id; a null
            // or empty id leaves it off.
            if (!TextUtils.isEmpty(clientId)) {
                builder.header("X-CT-Client-Id", clientId);
            }

            Locale currentLocale = LocaleUtils.getCurrentLocale(application);
            // The locale is read on every request, so a language change in the app applies to the
            // next call.
            builder.header("Accept-Language", LocaleUtils2.formatLocaleTag(currentLocale));

            request = builder.build();
            return chain.proceed(request);
        }
    }

    private final class ServiceStatusInterceptor implements Interceptor {
        private final String authToken;

        public ServiceStatusInterceptor(String authToken) {
            this.authToken = authToken;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // The call proceeds first because the status header can only be read from the
            // response.
            Response response = chain.proceed(chain.request());
            if (response != null) {
                String status = response.header("X-CT-Status");
                // The ticket file cache's client ("CACHE") has no account to ask for incidents.
                Account2 account = application.findAccount(authToken);
                // Status is forwarded only when the header is present and the token maps to a
                // known account; the response itself is returned unchanged either way.
                if (status != null && account != null) {
                    ServiceStatusManager.getInstance(application).handleStatus(status, account);
                }
            }

            return response;
        }
    }

    public OkHttpClient createClient(Context context, String authToken) {
        // Callers must pass the application object itself; any other Context type is rejected with
        // IllegalArgumentException.
        if (!(context instanceof CaptainApplication)) {
            throw new IllegalArgumentException("The application context must be a " + CaptainApplication.class.getName());
        }
        application = (CaptainApplication) context;

        OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
        okBuilder.connectTimeout(90, TimeUnit.SECONDS);
        okBuilder.readTimeout(90, TimeUnit.SECONDS);

        okBuilder.addInterceptor(application.getIxbeNiaInterceptor());

        okBuilder
                .addInterceptor(new UserAgentInterceptor())
                .addInterceptor(new ServiceStatusInterceptor(authToken))
                .addInterceptor(new AuthInterceptor(application, authToken));

        withDefaults(okBuilder);

        return okBuilder.build();
    }

}
