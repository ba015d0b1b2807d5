package com.norladex.three_d_secure.internal.cardinal

import com.google.gson.annotations.SerializedName

/**
 * The Cardinal part of a session: the JWT the card SDK is initialised with.
 */
internal data class CardinalSdkDto(
    @SerializedName("jwt") val jwt: String,
)
