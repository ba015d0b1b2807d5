/*
 * Gson-deserialized challenge response pairing the challenge data with the session links returned
 * alongside it.
 */
package com.norladex.three_d_secure.internal.cardinal.challenge

import com.google.gson.annotations.SerializedName
import com.norladex.three_d_secure.internal.session.SessionLink

internal data class CardinalChallengeResponseDTO(
    @SerializedName("challenge") val challenge: CardinalChallenge,
    @SerializedName("links") val links: List<SessionLink>
)
