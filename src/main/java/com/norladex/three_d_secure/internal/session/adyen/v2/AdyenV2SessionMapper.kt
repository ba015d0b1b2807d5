/*
 * Maps an Adyen session DTO into an AdyenV2SessionDomain in every case. It keeps the id, resolves
 * the frictionlessauthenticate link through LinkFinder and tags the session with the ADYEN_V2
 * content type. Unlike the V1 mapper, it never reads the SDK fields.
 */
package com.norladex.three_d_secure.internal.session.adyen.v2

import com.norladex.three_d_secure.internal.ContentType
import com.norladex.three_d_secure.internal.LinkFinder
import com.norladex.three_d_secure.internal.adyen.AdyenSessionDto
import com.norladex.three_d_secure.internal.session.AdyenV2SessionDomain

internal class AdyenV2SessionMapper(
    private val authenticatePaymentRequestMapper: LinkFinder,
) {
    fun map(dto: AdyenSessionDto) = AdyenV2SessionDomain(
        id = dto.id,
        authenticatePaymentRequest = authenticatePaymentRequestMapper.findLink(
            links = dto.links,
            rel = "frictionlessauthenticate",
        ),
        paymentFlow = ContentType.ADYEN_V2,
    )

    companion object Factory {
        fun create() = AdyenV2SessionMapper(
            LinkFinder(),
        )
    }
}
