/*
 * Gson target for a challenge response body: the challenge data plus the session links, which the
 * mapper turns into a domain object.
 */
package com.norladex.three_d_secure.internal.adyen.challenge

import com.google.gson.annotations.SerializedName
import com.norladex.three_d_secure.internal.session.SessionLink

internal data class AdyenChallengeResponseDTO(
        @SerializedName("challenge")
        val challenge: AdyenChallenge,
        @SerializedName("links")
        val links: List<SessionLink>
)
