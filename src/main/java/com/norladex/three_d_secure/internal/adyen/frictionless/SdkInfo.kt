package com.norladex.three_d_secure.internal.adyen.frictionless

import com.google.gson.annotations.SerializedName

/**
 * Body of the frictionless authentication request without fingerprint.
 */
internal data class SdkInfo(
    @SerializedName("platform") val platform: String,
)
