/*
 * Process-wide holder of the RealtimeApi proxy. getInstance creates it once under a class lock.
 * The constructor builds the base URL from the realtime environment and an OkHttp client from
 * OkHttpClientFactory with the HostInterceptor added. It then builds a Retrofit instance with the
 * shared JSON converter and the RxJava adapter.
 */
package com.raldatra.android.feature.common.api.realtime;

import android.content.Context;

import com.raldatra.android.config.EnvironmentProvider;
import com.raldatra.android.config.RealtimeEnvironment;
import com.raldatra.android.http.HostInterceptor;
import com.raldatra.android.http.JsonConverterFactory;
import com.raldatra.android.http.OkHttpClientFactory;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public final class RealtimeClient {

    private final RealtimeApi api;
    private static RealtimeClient instance;

    private RealtimeClient(Context context, String id) {
        final RealtimeEnvironment environment = EnvironmentProvider.getRealtimeEnvironment(context);
        final HttpUrl baseUrl = new HttpUrl.Builder().scheme(environment.scheme).host(environment.host)
                .port(environment.port == null ? HttpUrl.defaultPort(environment.scheme) : environment.port).build();
        final OkHttpClientFactory factory = new OkHttpClientFactory();
        final OkHttpClient client = factory
                .createClient(context, id)
                .newBuilder()
                .addInterceptor(HostInterceptor.getInstance(context))
                .build();
        api = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(JsonConverterFactory.INSTANCE)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(RealtimeApi.class);
    }

    public RealtimeApi getApi() {
        return api;
    }

    public static RealtimeClient getInstance(Context context, String id) {
        synchronized (RealtimeClient.class) {
            // Only the first call's context and id are used; later calls get the same instance
            // whatever they pass.
            if (instance == null) {
                instance = new RealtimeClient(context, id);
            }
            return instance;
        }
    }
}
