/*
 * Ignores the response body, even when it is null, and always reports
 * FrictionlessResponse.Completed without reading it.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.norladex.three_d_secure.internal.network.NetworkClient
import okhttp3.ResponseBody

internal class UnprocessedResponseParser : NetworkClient.ResponseConverter<FrictionlessResponse> {
    override fun convert(responseBody: ResponseBody?): FrictionlessResponse = FrictionlessResponse.Completed
}
