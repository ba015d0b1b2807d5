/*
 * Adyen V1 session variant: the V2 fields plus a directory server id, a public key and a
 * specification version, all strings.
 */
package com.norladex.three_d_secure.internal.session

import com.norladex.three_d_secure.internal.ContentType
import com.norladex.three_d_secure.internal.RequestDomain

internal data class AdyenV1SessionDomain(
    val id: String,
    val authenticatePaymentRequest: RequestDomain,
    val paymentFlow: ContentType,
    val directoryServerId: String,
    val directoryServerPublicKey: String,
    val specificationVersion: String
) : AdyenSessionDomain()
