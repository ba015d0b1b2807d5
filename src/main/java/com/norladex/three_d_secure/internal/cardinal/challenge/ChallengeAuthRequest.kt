package com.norladex.three_d_secure.internal.cardinal.challenge

import com.norladex.three_d_secure.internal.authentication.challenge.RequestData

/**
 * The JWT the card SDK returned for a completed challenge.
 */
internal data class ChallengeAuthRequest(
    val jwt: String,
) : RequestData
