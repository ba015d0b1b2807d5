package com.raldatra.android.seatmap.network.request

import com.google.gson.annotations.SerializedName

/**
 * Selection of a class and extras depending on the segment
 */
data class SeatMapOptionsSegmentData(
    @SerializedName("comfort_class") private val comfortClass: String,
    @SerializedName("extras") private val extras: HashMap<String, Int>
)
