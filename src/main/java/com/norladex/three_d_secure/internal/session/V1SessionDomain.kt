/*
 * Session variant with only an id, the authenticate payment request and a payment flow.
 */
package com.norladex.three_d_secure.internal.session

import com.norladex.three_d_secure.internal.ContentType
import com.norladex.three_d_secure.internal.RequestDomain

internal data class V1SessionDomain(
    val id: String,
    val authenticatePaymentRequest: RequestDomain,
    val paymentFlow: ContentType
) : SessionDomain()
