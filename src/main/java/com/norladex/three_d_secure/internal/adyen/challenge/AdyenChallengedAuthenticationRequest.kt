/*
 * Input for the challenged authenticate request: the status becomes the JSON body and the content
 * type becomes its media type.
 */
package com.norladex.three_d_secure.internal.adyen.challenge

import com.norladex.three_d_secure.internal.authentication.challenge.RequestData

internal data class AdyenChallengedAuthenticationRequest(
        val transactionStatus: String,
        val contentType: String
) : RequestData
