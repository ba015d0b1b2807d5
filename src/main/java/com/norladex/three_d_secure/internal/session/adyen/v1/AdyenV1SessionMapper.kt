/*
 * Turns a decoded Adyen session DTO into a session domain object for the Adyen V1 flow. It builds
 * the richer AdyenV1SessionDomain only when the SDK block carries all three directory-server
 * fields, and otherwise falls back to a plain V1SessionDomain. Both branches take the authenticate
 * request from the DTO links through LinkFinder.
 */
package com.norladex.three_d_secure.internal.session.adyen.v1

import com.norladex.three_d_secure.internal.ContentType
import com.norladex.three_d_secure.internal.LinkFinder
import com.norladex.three_d_secure.internal.adyen.AdyenSessionDto
import com.norladex.three_d_secure.internal.session.AdyenV1SessionDomain
import com.norladex.three_d_secure.internal.session.SessionDomain
import com.norladex.three_d_secure.internal.session.V1SessionDomain

internal class AdyenV1SessionMapper(
    private val authenticatePaymentRequestMapper: LinkFinder,
) {
    /**
     * The three nullable fields must all be present together. If even one is null, for example
     * publicKey, the whole session takes the plain V1 branch.
     */
    fun map(dto: AdyenSessionDto): SessionDomain = if (dto.sdk.directoryServerId != null &&
        dto.sdk.publicKey != null &&
        dto.sdk.specificationVersion != null
    ) {
        AdyenV1SessionDomain(
            id = dto.id,
            authenticatePaymentRequest = authenticatePaymentRequestMapper.findLink(
                links = dto.links,
                rel = "frictionlessauthenticate",
            ),
            paymentFlow = ContentType.ADYEN_V1,
            directoryServerId = dto.sdk.directoryServerId,
            directoryServerPublicKey = dto.sdk.publicKey,
            specificationVersion = dto.sdk.specificationVersion,
        )
    } else {
        V1SessionDomain(
            id = dto.id,
            authenticatePaymentRequest = authenticatePaymentRequestMapper.findLink(
                links = dto.links,
                rel = "frictionlessauthenticate",
            ),
            paymentFlow = ContentType.ADYEN_V1,
        )
    }

    companion object Factory {
        fun create() = AdyenV1SessionMapper(
            LinkFinder(),
        )
    }
}
