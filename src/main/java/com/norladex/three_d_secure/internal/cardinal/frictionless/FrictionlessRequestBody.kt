package com.norladex.three_d_secure.internal.cardinal.frictionless

import com.google.gson.annotations.SerializedName

/**
 * Body of the frictionless authentication request: the card SDK's consumer session id.
 */
internal data class FrictionlessRequestBody(
    @SerializedName("referenceId") val referenceId: String,
)
