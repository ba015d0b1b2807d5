package com.norladex.three_d_secure.internal.cardinal.challenge

import com.norladex.three_d_secure.internal.RequestDomain

/**
 * A Cardinal (V2) challenge and the request ([serviceType]) that confirms it once it is done.
 */
internal data class ChallengeResponse(
    val transactionId: String,
    val payload: String,
    val serviceType: RequestDomain,
)
