package com.norladex.three_d_secure.internal.v1

import com.norladex.three_d_secure.internal.LinkFinder

internal class ChallengeRequestMapper(
    private val requestMapper: LinkFinder,
) {

    /**
     * The authentication request must be taken from the "challengedauthenticate" link, which the
     * challenge interactor later posts.
     */
    fun map(dto: V1ChallengeResponseDTO) = ChallengeResponse(
        acsUrl = dto.challenge.acsUrl,
        acsTransactionId = dto.challenge.acsTransactionId,
        threeDsServerTransactionId = dto.challenge.threeDsServerTransactionId,
        messageVersion = dto.challenge.messageVersion,
        authenticationRequest = requestMapper.findLink(
            links = dto.links,
            rel = "challengedauthenticate",
        ),
    )

    companion object Factory {
        fun create() = ChallengeRequestMapper(
            LinkFinder(),
        )
    }
}
