/*
 * Result of the challenge-step conversion: Completed and Failed carry nothing, while Challenge
 * splits into V1 and V2 variants, each holding its own response type.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.norladex.three_d_secure.internal.adyen.challenge.AdyenChallengeResponseDomain
import com.norladex.three_d_secure.internal.v1.ChallengeResponse

internal sealed class FrictionlessResult {
    object Completed: FrictionlessResult()
    object Failed: FrictionlessResult()

    sealed class Challenge: FrictionlessResult() {
        data class V1Challenge(val response: ChallengeResponse): Challenge()
        data class V2Challenge(val response: AdyenChallengeResponseDomain): Challenge()
    }
}
