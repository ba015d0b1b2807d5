/*
 * The outcomes of the redirect request: Success and Failure carry nothing, and Challenge carries
 * the ChallengeResponse needed by the challenge step.
 */
package com.norladex.three_d_secure.internal.v1.redirect

import com.norladex.three_d_secure.internal.v1.ChallengeResponse

internal sealed class RedirectResponse {
    object Success : RedirectResponse()
    object Failure : RedirectResponse()
    data class Challenge(
        val challengeResponse: ChallengeResponse,
    ) : RedirectResponse()
}
