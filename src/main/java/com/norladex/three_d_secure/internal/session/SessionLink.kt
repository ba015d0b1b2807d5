package com.norladex.three_d_secure.internal.session

import com.google.gson.annotations.SerializedName

/**
 * A link of a session or authentication response: what it is for ([rel]) and where to send it.
 */
internal data class SessionLink(
    @SerializedName("rel") val rel: String,
    @SerializedName("href") val href: String
)
