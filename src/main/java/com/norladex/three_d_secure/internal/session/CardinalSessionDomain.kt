/*
 * Cardinal session variant holding a session id, payment request and jwt string.
 */
package com.norladex.three_d_secure.internal.session

import com.norladex.three_d_secure.internal.RequestDomain

internal data class CardinalSessionDomain(
    val id: String,
    val authenticatePaymentRequest: RequestDomain,
    val jwt: String
) : SessionDomain()
