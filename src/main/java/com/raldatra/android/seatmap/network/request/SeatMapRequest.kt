package com.raldatra.android.seatmap.network.request

import com.google.gson.annotations.SerializedName

/**
 * Body of the seat map request: the filter data under the "data" key.
 */
data class SeatMapRequest(
    @SerializedName("data") val data: SeatMapData
)
