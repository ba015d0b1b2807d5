/*
 * Points each request at the realtime environment's host and port, read fresh from the environment
 * provider on every call, while the request keeps its own scheme, path and query. One instance per
 * process is created from the application context and holds no other state.
 */
package com.raldatra.android.http;

import android.content.Context;

import com.raldatra.android.config.EnvironmentProvider;
import com.raldatra.android.config.RealtimeEnvironment;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class HostInterceptor implements Interceptor {
    private final Context context;
    private static HostInterceptor instance;

    public static HostInterceptor getInstance(Context context) {
        synchronized (HostInterceptor.class) {
            if (instance == null) {
                instance = new HostInterceptor(context.getApplicationContext());
            }

            return instance;
        }
    }

    private HostInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        RealtimeEnvironment config = EnvironmentProvider.getRealtimeEnvironment(context);

        Request request = chain.request();
        HttpUrl newUrl = request.url()
                .newBuilder()
                .host(config.host)
                .port(config.port == null ? HttpUrl.defaultPort(config.scheme) : config.port)
                .build();

        request = request.newBuilder().url(newUrl).build();
        return chain.proceed(request);
    }
}
