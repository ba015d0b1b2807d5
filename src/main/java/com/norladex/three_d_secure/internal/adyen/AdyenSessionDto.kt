/*
 * Models a 3-D Secure session that Gson fills from the JSON keys id, links and sdk. It gives the
 * session value equality, so instances with equal fields match in both equals and hashCode.
 */
package com.norladex.three_d_secure.internal.adyen

import com.google.gson.annotations.SerializedName
import com.norladex.three_d_secure.internal.session.SessionLink

internal class AdyenSessionDto(
    @SerializedName("id") val id: String,
    @SerializedName("links") val links: List<SessionLink>,
    @SerializedName("sdk") val sdk: AdyenDTO
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdyenSessionDto) return false
        if (id != other.id) return false
        if (links != other.links) return false
        if (sdk != other.sdk) return false
        return true
    }

    /**
     * Folds the three field hashes together with the multiplier 31, using the same fields that
     * equals compares.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + links.hashCode()
        result = 31 * result + sdk.hashCode()
        return result
    }

    override fun toString(): String {
        return "AdyenSessionDTO(id=$id, links=$links, sdk=$sdk)"
    }
}
