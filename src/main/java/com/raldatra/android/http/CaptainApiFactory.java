/*
 * Turns the given Retrofit instance into a CaptainApi implementation whose methods issue the
 * declared requests.
 */
package com.raldatra.android.http;

import com.raldatra.android.CaptainApplication;

import retrofit2.Retrofit;

public final class CaptainApiFactory {
    public static CaptainApi createApi(CaptainApplication captainApplication, Retrofit restAdapter) {
        return restAdapter.create(CaptainApi.class);
    }
}
