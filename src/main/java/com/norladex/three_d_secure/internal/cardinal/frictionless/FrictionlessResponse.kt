/*
 * Models the outcomes of a frictionless authentication call: success, failure, or a challenge.
 * Challenge is itself sealed, so callers can handle v1 and v2 challenge responses together or tell
 * them apart.
 */
package com.norladex.three_d_secure.internal.cardinal.frictionless

import com.norladex.three_d_secure.internal.cardinal.challenge.ChallengeResponse as V2ChallengeResponse
import com.norladex.three_d_secure.internal.v1.ChallengeResponse as V1ChallengeResponse

internal sealed class FrictionlessResponse {
    object SuccessResponse : FrictionlessResponse()
    object FailureResponse : FrictionlessResponse()
    sealed class Challenge : FrictionlessResponse() {
        data class ChallengeV1Response(val response: V1ChallengeResponse) : Challenge()
        data class ChallengeV2Response(val response: V2ChallengeResponse) : Challenge()
    }
}
