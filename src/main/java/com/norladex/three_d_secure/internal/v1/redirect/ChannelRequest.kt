package com.norladex.three_d_secure.internal.v1.redirect

import com.google.gson.annotations.SerializedName

/**
 * Body of the v1 authentication request: the channel the payment is made from.
 */
internal data class ChannelRequest(
    @SerializedName("channel") val channel: String,
)
