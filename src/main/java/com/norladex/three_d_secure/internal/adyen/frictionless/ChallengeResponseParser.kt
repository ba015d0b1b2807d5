/*
 * Turns a response body into FrictionlessResponse.Unprocessed by parsing
 * AdyenAuthWithoutFingerprintDTO with Gson and mapping it through FingerprintResponseMapper. It
 * never yields Completed or Failure.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.MissingLinkException
import com.norladex.three_d_secure.internal.adyen.AdyenAuthWithoutFingerprintDTO
import com.norladex.three_d_secure.internal.network.NetworkClient
import okhttp3.ResponseBody

internal class ChallengeResponseParser(
    private val responseMapper: FingerprintResponseMapper,
    private val gson: Gson,
    ) : NetworkClient.ResponseConverter<FrictionlessResponse> {
    override fun convert(responseBody: ResponseBody?): FrictionlessResponse {
        // A null body throws MissingLinkException instead of being treated as an empty response.
        if (responseBody == null) {
            throw MissingLinkException("Missing required response body")
        }
        // string() reads the whole body, which can be consumed only once.
        val dto = gson.fromJson(responseBody.string(), AdyenAuthWithoutFingerprintDTO::class.java)
        val domain = responseMapper.map(dto)
        return FrictionlessResponse.Unprocessed(domain)
    }
}
