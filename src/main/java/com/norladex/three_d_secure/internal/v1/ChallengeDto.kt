package com.norladex.three_d_secure.internal.v1

import com.google.gson.annotations.SerializedName

/**
 * The ACS form of a 3-D Secure v1 challenge.
 */
internal data class ChallengeDto(
    @SerializedName("acsUrl") val acsUrl: String,
    @SerializedName("paReq") val paReq: String,
    @SerializedName("termUrl") val termUrl: String,
    @SerializedName("md") val md: String,
)
