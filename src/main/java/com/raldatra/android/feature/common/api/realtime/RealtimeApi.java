/*
 * Retrofit description of the real-time endpoints, each resolved against the base URL set by
 * RealtimeClient and sending X-Api-Version 2.0.0. Every call returns an RxJava Single that emits
 * the converted response body or an error.
 */
package com.raldatra.android.feature.common.api.realtime;

import com.raldatra.android.feature.journey_tracker.api.RealtimeJourneyResponse;
import com.raldatra.android.feature.realtime.api.ServiceList;
import com.raldatra.android.feature.realtime.api.disruption.DisruptionRequest;
import com.raldatra.android.feature.realtime.api.disruption.DisruptionResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Single;

public interface RealtimeApi {

    @GET("departures/{stationId}")
    @Headers("X-Api-Version:2.0.0")
    Single<ServiceList> fetchDepartures(@Path("stationId") String stationId);

    @POST("traininformation")
    @Headers("X-Api-Version:2.0.0")
    Single<DisruptionResponse> postTrainInformation(@Body DisruptionRequest request);

    @GET("callingpattern/{serviceIdentifier}/")
    @Headers("X-Api-Version:2.0.0")
    Single<RealtimeJourneyResponse> fetchCallingPattern(@Path("serviceIdentifier") String serviceIdentifier, @Query("carrier") String carrier, @Query("date") String date);
}
