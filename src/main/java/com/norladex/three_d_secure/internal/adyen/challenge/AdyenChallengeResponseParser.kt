/*
 * Converts a V2 challenge HTTP response body into a challenge result. Gson parses the body text
 * into the DTO, the mapper turns that into the domain object, and the result is wrapped as
 * V2Challenge. ChallengeRouter then sends it down the V2 flow. A null body throws
 * MissingLinkException rather than returning a result.
 */
package com.norladex.three_d_secure.internal.adyen.challenge

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.MissingLinkException
import com.norladex.three_d_secure.internal.adyen.frictionless.FrictionlessResult
import com.norladex.three_d_secure.internal.network.NetworkClient
import okhttp3.ResponseBody

internal class AdyenChallengeResponseParser internal constructor(private val gson: Gson,
                                                                 private val responseMapper: AdyenChallengeResponseMapper
) : NetworkClient.ResponseConverter<FrictionlessResult> {

    override fun convert(responseBody: ResponseBody?): FrictionlessResult {
        if (responseBody != null) {
            // OkHttp's string() reads and closes the body, so it can be consumed only once here.
            val adyenChallengeResponseDto = gson.fromJson(responseBody.string(), AdyenChallengeResponseDTO::class.java)
            val response = responseMapper.toDomain(adyenChallengeResponseDto)
            return FrictionlessResult.Challenge.V2Challenge(response)
        } else {
            // There is no body to parse, so the flow stops with an exception instead of a partial
            // result.
            throw MissingLinkException("Missing required response body")
        }
    }

    companion object Factory {
        internal fun create(gson: Gson): AdyenChallengeResponseParser {
            return AdyenChallengeResponseParser(gson, AdyenChallengeResponseMapper.Factory.create())
        }
    }
}
