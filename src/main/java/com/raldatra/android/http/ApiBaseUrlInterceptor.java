/*
 * Rewrites every outgoing request so its scheme, host and port come from the server environment,
 * keeping the path and query as they were. One shared instance holds the application context and
 * the last loaded environment; loadConfig runs at construction and again inside intercept, so
 * buildBaseUrl reflects whichever environment was loaded most recently.
 */
package com.raldatra.android.http;

import android.content.Context;

import com.raldatra.android.config.EnvironmentProvider;
import com.raldatra.android.config.ServerEnvironment;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class ApiBaseUrlInterceptor implements Interceptor {
    private ServerEnvironment config;
    private final Context context;
    private static ApiBaseUrlInterceptor instance;

    public static ApiBaseUrlInterceptor getInstance(Context context) {
        synchronized (ApiBaseUrlInterceptor.class) {
            if (instance == null) {
                instance = new ApiBaseUrlInterceptor(context.getApplicationContext());
            }

            return instance;
        }
    }


    private ApiBaseUrlInterceptor(Context context) {
        this.context = context;
        loadConfig();
    }

    /**
     * A missing port falls back to the scheme's default, e.g. "https" gives 443 and "http" gives
     * 80.
     */
    private int getPort(ServerEnvironment config) {
        return config.port == null ? HttpUrl.defaultPort(config.scheme) : config.port;
    }

    public HttpUrl buildBaseUrl() {
        return new HttpUrl.Builder()
                .scheme(config.scheme)
                .host(config.host)
                .port(getPort(config))
                .addPathSegments("api/v5_1/")
                .build();
    }

    /**
     * A value set here lasts only until the next request, because intercept reloads the
     * environment before rewriting the URL.
     */
    public void setConfig(ServerEnvironment config) {
        this.config = config;
    }

    public void loadConfig() {
        setConfig(EnvironmentProvider.getServerEnvironment(context));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The environment is looked up per request, so a switch applies to the next call.
        loadConfig();
        Request request = chain.request();

        HttpUrl newUrl = request.url()
                .newBuilder()
                .scheme(config.scheme)
                .host(config.host)
                .port(getPort(config))
                .build();

        request = request.newBuilder().url(newUrl).build();
        return chain.proceed(request);
    }
}
