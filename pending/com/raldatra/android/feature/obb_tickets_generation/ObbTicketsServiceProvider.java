package com.raldatra.android.feature.obb_tickets_generation;

import android.content.Context;

import com.raldatra.android.config.EnvironmentProvider;
import com.raldatra.android.config.ServerEnvironment;
import com.raldatra.android.http.ApiBaseUrlInterceptor;
import com.raldatra.android.http.JsonConverterFactory;
import com.raldatra.android.http.OkHttpClientFactory;

import okhttp3.u;
import okhttp3.y;

import retrofit2.adapter.rxjava.i;
import retrofit2.g0;

/**
 * Interact with the travel_documents API.
 */
public final class ObbTicketsServiceProvider {

    /**
     * Only this class creates the instance, and only inside the synchronized block in getInstance.
     */
    private static ObbTicketsServiceProvider instance;

    private final ObbTicketsApi service;

    /**
     * The base URL uses only the scheme and host of the server environment. Request paths come
     * from the relative paths on ObbTicketsApi.
     */
    private ObbTicketsServiceProvider(Context context, String userAgent) {
        ServerEnvironment env = EnvironmentProvider.getServerEnvironment(context);
        u baseUrl = new u.a().A(env.scheme).q(env.host).f();

        // Extends the shared client with ApiBaseUrlInterceptor, on top of whatever createClient
        // already configures.
        y okHttpClient = new OkHttpClientFactory()
                .createClient(context, userAgent).F()
                .a(ApiBaseUrlInterceptor.getInstance(context))
                .c();

        service = new g0.b()
                .d(baseUrl)
                .g(okHttpClient)
                .b(JsonConverterFactory.INSTANCE)
                .a(i.d())
                .e()
                .b(ObbTicketsApi.class);
    }

    /**
     * The context and user agent are used only by the first call. Later calls get the first
     * instance no matter what they pass.
     */
    public static ObbTicketsServiceProvider getInstance(Context context,
                                                        String userAgent) {
        synchronized (ObbTicketsServiceProvider.class) {
            if (instance == null) {
                instance = new ObbTicketsServiceProvider(context, userAgent);
            }

            return instance;
        }
    }

    public ObbTicketsApi getService() {
        return service;
    }
}
