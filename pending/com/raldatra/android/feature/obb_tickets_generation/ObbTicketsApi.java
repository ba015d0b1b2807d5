package com.raldatra.android.feature.obb_tickets_generation;

import retrofit2.http.o;
import retrofit2.http.s;

import rx.Completable;

public interface ObbTicketsApi {

    /**
     * The POST has no body, and its completion carries no value.
     */
    @o("api/v5_1/travel_documents/{uuid}/fetch")
    Completable fetchTravelDocument(@s("uuid") String uuid);
}
