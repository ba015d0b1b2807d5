/*
 * Adyen V2 session variant holding the session id, authenticate payment request and payment flow.
 */
package com.norladex.three_d_secure.internal.session

import com.norladex.three_d_secure.internal.ContentType
import com.norladex.three_d_secure.internal.RequestDomain

internal data class AdyenV2SessionDomain(
    val id: String,
    val authenticatePaymentRequest: RequestDomain,
    val paymentFlow: ContentType
) : AdyenSessionDomain()
