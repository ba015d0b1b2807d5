/*
 * Keeps one OkHttp client per auth token, built from the client that OkHttpClientFactory makes for
 * that token with the ApiBaseUrlInterceptor added on top. getInstance looks up and creates entries
 * under a class lock, so concurrent callers with one token share a single client.
 */
package com.raldatra.android.http;

import android.content.Context;

import java.util.Map;

import okhttp3.OkHttpClient;

public class ClientFactory {

    /**
     * The client factory instances, keyed by auth token.
     */
    private static final Map<String, ClientFactory> clients = new androidx.collection.ArrayMap<>();

    private final OkHttpClient client;

    private ClientFactory(final Context context, final String authToken) {
        final OkHttpClientFactory factory = new OkHttpClientFactory();
        // newBuilder starts from the created client's settings; adding the interceptor here
        // changes only the client built below, not the one the factory returned.
        OkHttpClient.Builder builder = factory.createClient(context, authToken).newBuilder();

        builder.addInterceptor(ApiBaseUrlInterceptor.getInstance(context));
        this.client = builder.build();

    }

    /**
     * Gets the client factory for the given auth token.
     *
     * @return The client factory instance.
     */
    public static ClientFactory getInstance(final Context context, final String authToken) {
        synchronized (ClientFactory.class) {
            ClientFactory instance = clients.get(authToken);
            if (instance == null) {
                instance = new ClientFactory(context, authToken);
                clients.put(authToken, instance);
            }

            return instance;
        }
    }

    public OkHttpClient getClient() {
        return client;
    }

}
