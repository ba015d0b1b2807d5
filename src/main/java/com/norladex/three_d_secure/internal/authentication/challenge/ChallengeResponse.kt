/*
 * Two-valued outcome of a challenge call, and neither variant carries data.
 */
package com.norladex.three_d_secure.internal.authentication.challenge

internal sealed class ChallengeResponse {
    object SuccessResponse : ChallengeResponse()
    object FailureResponse : ChallengeResponse()
}
