package com.raldatra.android.seatmap.network.request

import com.google.gson.annotations.SerializedName

/**
 * Data used to filter the response
 */
data class SeatMapData(
    @SerializedName("search_id") private val searchId: String,
    @SerializedName("folder_id") private val folderId: String,
    @SerializedName("direction") private val direction: String,
    @SerializedName("segment_digest") private val segmentDigest: String,
    @SerializedName("comfort_class") private val comfortClass: String,
    @SerializedName("options") val options: HashMap<String, SeatMapOptionsSegmentData>
)
