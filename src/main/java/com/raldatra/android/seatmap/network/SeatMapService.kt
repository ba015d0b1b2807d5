/*
 * Retrofit interface that posts a seat map request as the JSON body to the seatmap endpoint, with
 * the notification source in the X-CT-Request-Context header.
 */
package com.raldatra.android.seatmap.network

import com.raldatra.android.http.model.request.NotificationSource
import com.raldatra.android.seatmap.SeatMapResponse
import com.raldatra.android.seatmap.network.request.SeatMapRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Entry point for retrieving seat maps
 */
interface SeatMapService {

  @POST("seatmap")
  @Headers("Accept: application/json")
  fun fetchSeatMap(
      @Header("X-CT-Request-Context") requestContext: NotificationSource,
      @Body seatMapRequest: SeatMapRequest): Call<SeatMapResponse>
}
