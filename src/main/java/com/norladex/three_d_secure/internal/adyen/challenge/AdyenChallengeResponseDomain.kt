/*
 * Flat challenge response: the five challenge fields copied from the DTO, plus the resolved
 * request for the challenged authenticate link.
 */
package com.norladex.three_d_secure.internal.adyen.challenge

import com.norladex.three_d_secure.internal.RequestDomain

internal data class AdyenChallengeResponseDomain(
        val specificationVersion: String,
        val threeDSecureServerTransactionId: String,
        val transactionId: String,
        val acsReferenceNumber: String,
        val acsSignedContent: String,
        val challengeAuthenticateRequest: RequestDomain
)
