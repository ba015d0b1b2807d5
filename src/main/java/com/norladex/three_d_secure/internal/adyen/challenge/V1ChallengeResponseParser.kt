/*
 * Converts a V1 challenge HTTP response body into a challenge result. Gson parses the body into
 * V1ChallengeResponseDTO, ChallengeRequestMapper maps it, and the result is wrapped as V1Challenge
 * so ChallengeRouter sends it to the V1 interactor. A null body throws MissingLinkException, the
 * same as the V2 parser.
 */
package com.norladex.three_d_secure.internal.adyen.challenge

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.MissingLinkException
import com.norladex.three_d_secure.internal.adyen.frictionless.FrictionlessResult
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.v1.ChallengeRequestMapper
import com.norladex.three_d_secure.internal.v1.V1ChallengeResponseDTO
import okhttp3.ResponseBody

internal class V1ChallengeResponseParser internal constructor(
        private val gson: Gson,
        private val responseMapper: ChallengeRequestMapper) : NetworkClient.ResponseConverter<FrictionlessResult> {
    override fun convert(responseBody: ResponseBody?): FrictionlessResult {
        if (responseBody != null) {
            // Reads the body once with string(), because OkHttp does not allow a second read of
            // the same body.
            val v1Dto = gson.fromJson(responseBody.string(), V1ChallengeResponseDTO::class.java)
            val response = responseMapper.map(v1Dto)
            return FrictionlessResult.Challenge.V1Challenge(response)
        } else {
            throw MissingLinkException("Missing required response body")
        }
    }

    companion object Factory {
        fun create(gson: Gson): V1ChallengeResponseParser {
            return V1ChallengeResponseParser(gson, ChallengeRequestMapper.create())
        }
    }
}
