/*
 * Declares a call that asks the server to fetch the travel document with the given uuid, which
 * Retrofit substitutes into the path; it completes without a response body.
 */
package com.raldatra.android.feature.obb_tickets_generation;

import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Completable;

public interface TravelDocumentsApi {

    @POST("api/v5_1/travel_documents/{uuid}/fetch")
    Completable fetchTravelDocument(@Path("uuid") String uuid);
}
