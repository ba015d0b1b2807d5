/*
 * Declares a seat map fetch returning a Retrofit Call that the caller must execute or enqueue.
 */
package com.raldatra.android.http.services

import com.raldatra.android.seatmap.SeatMapResponse
import com.raldatra.android.seatmap.network.request.SeatMapRequest
import retrofit2.Call

interface ApiServices {
    fun fetchSeatMap(payload: SeatMapRequest): Call<SeatMapResponse>
}
