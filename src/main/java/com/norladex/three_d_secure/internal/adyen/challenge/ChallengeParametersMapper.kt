/*
 * Copies a challenge domain object's ACS transaction id, 3DS server transaction id, ACS reference
 * number and signed content, plus the requestor app URL, into the Adyen SDK's ChallengeParameters.
 */
package com.norladex.three_d_secure.internal.adyen.challenge

import com.adyen.threeds2.parameters.ChallengeParameters

internal class ChallengeParametersMapper internal constructor() {

    fun buildParameters(challengeResponse: AdyenChallengeResponseDomain, threeDSRequestAppUrl: String): ChallengeParameters {
        val challengeParameters = ChallengeParameters()

        // transactionId holds the ACS transaction id.
        challengeParameters.setAcsTransactionID(challengeResponse.transactionId)
        challengeParameters.setThreeDSRequestorAppURL(threeDSRequestAppUrl)
        challengeParameters.set3DSServerTransactionID(challengeResponse.threeDSecureServerTransactionId)
        challengeParameters.setAcsRefNumber(challengeResponse.acsReferenceNumber)
        challengeParameters.setAcsSignedContent(challengeResponse.acsSignedContent)
        return challengeParameters
    }
}
