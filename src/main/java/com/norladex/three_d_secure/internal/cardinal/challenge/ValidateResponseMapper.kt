/*
 * Maps a Cardinal ValidateResponse and an optional server JWT into a ChallengeResult, testing for
 * success first, then cancel, and otherwise failure.
 */
package com.norladex.three_d_secure.internal.cardinal.challenge

import com.solretix.cardinalmobilesdk.models.CardinalActionCode
import com.solretix.cardinalmobilesdk.models.ValidateResponse

internal class ValidateResponseMapper {

    fun mapValidateResponse(
        validateResponse: ValidateResponse,
        serverJwt: String?
    ): ChallengeResult {
        // SUCCESS or NOACTION counts only with a non-null JWT; for example SUCCESS with a null JWT
        // is not CANCEL, so it falls through to FailureResult.
        return if (validateResponse.actionCode
            .isSuccessfulAction() && serverJwt != null
        ) {
            ChallengeResult.Success(serverJwt)
        } else if (validateResponse.actionCode == CardinalActionCode.CANCEL) {
            ChallengeResult.CancelResult
        } else {
            ChallengeResult.FailureResult
        }
    }

    private fun CardinalActionCode.isSuccessfulAction(): Boolean {
        return this == CardinalActionCode.SUCCESS || this == CardinalActionCode.NOACTION
    }
}
