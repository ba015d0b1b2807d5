/*
 * Outcome of a challenge: success carrying the server JWT, cancellation, or failure.
 */
package com.norladex.three_d_secure.internal.cardinal.challenge

sealed class ChallengeResult {
    data class Success(val serverJwt: String) : ChallengeResult()
    object CancelResult : ChallengeResult()
    object FailureResult : ChallengeResult()
}
