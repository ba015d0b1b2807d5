/*
 * Builds a CardinalSessionDomain from a Cardinal session DTO. It carries over the id and the JWT
 * from the SDK block, and resolves the authenticate request from the DTO links by the
 * frictionlessauthenticate relation through LinkFinder.
 */
package com.norladex.three_d_secure.internal.session.cardinal

import com.norladex.three_d_secure.internal.LinkFinder
import com.norladex.three_d_secure.internal.cardinal.CardinalSessionDTO
import com.norladex.three_d_secure.internal.session.CardinalSessionDomain

internal class CardinalSessionMapper(
    private val authenticatePaymentRequestMapper: LinkFinder,
) {
    fun map(dto: CardinalSessionDTO) = CardinalSessionDomain(
        id = dto.id,
        authenticatePaymentRequest = authenticatePaymentRequestMapper.findLink(
            links = dto.links,
            rel = "frictionlessauthenticate",
        ),
        jwt = dto.sdk.jwt,
    )

    companion object Factory {
        fun create() = CardinalSessionMapper(
            LinkFinder(),
        )
    }
}
