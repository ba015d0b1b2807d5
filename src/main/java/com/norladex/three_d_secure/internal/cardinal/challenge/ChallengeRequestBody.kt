package com.norladex.three_d_secure.internal.cardinal.challenge

import com.google.gson.annotations.SerializedName

/**
 * Body of the challenged authentication request.
 */
internal data class ChallengeRequestBody(
    @SerializedName("jwt") val jwt: String,
)
