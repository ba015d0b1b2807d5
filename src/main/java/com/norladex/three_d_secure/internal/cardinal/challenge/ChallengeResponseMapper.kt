/*
 * Converts a CardinalChallengeResponseDTO into a ChallengeResponse, copying the transaction id and
 * payload and selecting the link named "challengedauthenticate" from the DTO's links through
 * LinkFinder; the factory supplies a new LinkFinder.
 */
package com.norladex.three_d_secure.internal.cardinal.challenge

import com.norladex.three_d_secure.internal.LinkFinder

internal class ChallengeResponseMapper(
    private val authenticatePaymentRequestMapper: LinkFinder
) {
    fun map(dto: CardinalChallengeResponseDTO): ChallengeResponse {
        return ChallengeResponse(
            dto.challenge.transactionId,
            dto.challenge.payload,
            authenticatePaymentRequestMapper.findLink(
                dto.links,
                "challengedauthenticate"
            )
        )
    }

    companion object ChallengeResponseMapperFactory {
        fun create(): ChallengeResponseMapper {
            return ChallengeResponseMapper(LinkFinder())
        }
    }
}
