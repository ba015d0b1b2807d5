/*
 * Counterpart of the V2 parser for V1 challenges: the response body is parsed with Gson into
 * V1ChallengeResponseDTO, mapped through ChallengeRequestMapper and wrapped as a
 * ChallengeV1Response. A null body raises MissingLinkException with the same message the V2 parser
 * uses.
 */
package com.norladex.three_d_secure.internal.cardinal.challenge

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.MissingLinkException
import com.norladex.three_d_secure.internal.cardinal.frictionless.FrictionlessResponse
import com.norladex.three_d_secure.internal.cardinal.frictionless.FrictionlessResponse.Challenge.ChallengeV1Response
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.v1.V1ChallengeResponseDTO
import com.norladex.three_d_secure.internal.v1.ChallengeRequestMapper
import okhttp3.ResponseBody

internal class V1FrictionlessResponseParser(
    private val gson: Gson,
    private val responseMapper: ChallengeRequestMapper
) : NetworkClient.ResponseConverter<FrictionlessResponse> {

    override fun convert(responseBody: ResponseBody?): FrictionlessResponse {
        // The return inside let leaves convert, so the elvis throw is reached only for a null
        // body; string() reads the whole body once.
        responseBody?.let { body ->
            val dto =
                gson.fromJson(body.string(), V1ChallengeResponseDTO::class.java)

            val response = responseMapper.map(dto)

            return ChallengeV1Response(response)
        } ?: throw MissingLinkException("Missing required response body")
    }

    companion object V1FrictionlessResponseParserFactory {
        /**
         * Pairs the shared Gson instance with a new mapper from ChallengeRequestMapper.create().
         */
        fun create(gson: Gson): V1FrictionlessResponseParser {
            return V1FrictionlessResponseParser(
                gson,
                ChallengeRequestMapper.create()
            )
        }
    }
}
