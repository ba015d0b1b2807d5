package com.norladex.three_d_secure.internal.cardinal.frictionless

import com.norladex.three_d_secure.internal.cardinal.challenge.V2ChallengeResponse
import com.norladex.three_d_secure.internal.v1.V1ChallengeResponse

/**
 * Sealed so that the when in FrictionlessClient must handle every outcome; adding a subtype breaks
 * that when until it is handled.
 */
internal sealed class FrictionlessResponse {
    object SuccessResponse : FrictionlessResponse()
    object FailureResponse : FrictionlessResponse()
    /**
     * A challenge carries either a v1 or a v2 payload, chosen by the response content type.
     */
    sealed class ChallengeResponse : FrictionlessResponse() {
        data class V1(val response: V1ChallengeResponse) : ChallengeResponse()
        data class V2(val response: V2ChallengeResponse) : ChallengeResponse()
    }
}
