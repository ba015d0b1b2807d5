/*
 * Builds one Retrofit-backed ObbTicketsApi per process and hands it out through getService. The
 * base URL is made from the server environment's scheme and host. The HTTP client is the shared
 * OkHttp client with a base-URL interceptor added, and call results are adapted to RxJava types
 * such as Completable.
 */
package com.raldatra.android.feature.obb_tickets_generation;

import android.content.Context;

import com.raldatra.android.config.EnvironmentProvider;
import com.raldatra.android.config.ServerEnvironment;
import com.raldatra.android.http.ApiBaseUrlInterceptor;
import com.raldatra.android.http.JsonConverterFactory;
import com.raldatra.android.http.OkHttpClientFactory;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.Retrofit;

/**
 * Interact with the travel_documents API.
 */
public final class ObbTicketsServiceProvider {

    private static ObbTicketsServiceProvider instance;

    private final ObbTicketsApi service;

    private ObbTicketsServiceProvider(Context context, String userAgent) {
        ServerEnvironment env = EnvironmentProvider.getServerEnvironment(context);
        // Only the scheme and host are set, so the relative paths declared in ObbTicketsApi
        // resolve from the root of that host.
        HttpUrl baseUrl = new HttpUrl.Builder().scheme(env.scheme).host(env.host).build();

        OkHttpClient okHttpClient = new OkHttpClientFactory()
                .createClient(context, userAgent).newBuilder()
                .addInterceptor(ApiBaseUrlInterceptor.getInstance(context))
                .build();

        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(JsonConverterFactory.INSTANCE)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ObbTicketsApi.class);
    }

    public static ObbTicketsServiceProvider getInstance(Context context,
                                                        String userAgent) {
        // Locking on the class means concurrent first calls still create only one instance; every
        // later call returns that instance and ignores its own context and userAgent.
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
