/*
 * Turns a parsed challenge DTO into the domain object by copying its challenge fields and asking
 * LinkFinder to turn the "challengedauthenticate" link into a request.
 */
package com.norladex.three_d_secure.internal.adyen.challenge

import com.norladex.three_d_secure.internal.LinkFinder

internal class AdyenChallengeResponseMapper internal constructor(private val authenticatePaymentRequestMapper: LinkFinder) {

    fun toDomain(dto: AdyenChallengeResponseDTO): AdyenChallengeResponseDomain {
        return AdyenChallengeResponseDomain(
                dto.challenge.specificationVersion,
                dto.challenge.threeDSecureServerTransactionId,
                dto.challenge.transactionId,
                dto.challenge.acsReferenceNumber,
                dto.challenge.acsSignedContent,
                // link relation of the challenged authentication endpoint
                authenticatePaymentRequestMapper.findLink(dto.links, "challengedauthenticate")
        )
    }

    /**
     * Builds the mapper with a new LinkFinder; the challenge parser's factory uses this.
     */
    companion object Factory {
        fun create(): AdyenChallengeResponseMapper {
            return AdyenChallengeResponseMapper(LinkFinder())
        }
    }
}
