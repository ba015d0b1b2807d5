/*
 * Retrofit declaration of a single POST that asks the server to fetch a travel document by its
 * uuid.
 */
package com.raldatra.android.feature.obb_tickets_generation;

import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Completable;

public interface ObbTicketsApi {

    @POST("api/v5_1/travel_documents/{uuid}/fetch")
    Completable fetchTravelDocument(@Path("uuid") String uuid);
}
