/*
 * Gson shape of the V1 challenge response: the challenge block plus the session links.
 */
package com.norladex.three_d_secure.internal.v1

import com.google.gson.annotations.SerializedName
import com.norladex.three_d_secure.internal.session.SessionLink

internal data class V1ChallengeResponseDTO(
    @SerializedName("challenge") val challenge: ChallengeDto,
    @SerializedName("links") val links: List<SessionLink>,
)
