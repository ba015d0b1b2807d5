/*
 * Turns a raw HTTP response body into a ChallengeV2Response for the network client: the JSON is
 * parsed with Gson into CardinalChallengeResponseDTO, mapped through ChallengeResponseMapper and
 * wrapped. A null body raises MissingLinkException instead.
 */
package com.norladex.three_d_secure.internal.cardinal.challenge

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.MissingLinkException
import com.norladex.three_d_secure.internal.cardinal.frictionless.FrictionlessResponse
import com.norladex.three_d_secure.internal.cardinal.frictionless.FrictionlessResponse.Challenge.ChallengeV2Response
import com.norladex.three_d_secure.internal.network.NetworkClient
import okhttp3.ResponseBody

internal class CardinalFrictionlessResponseParser(
    private val gson: Gson,
    private val responseMapper: ChallengeResponseMapper
) : NetworkClient.ResponseConverter<FrictionlessResponse> {

    override fun convert(responseBody: ResponseBody?): FrictionlessResponse {
        // The return inside let exits convert, so the elvis throw runs only for a null body;
        // string() reads the whole body, so it can be consumed once.
        responseBody?.let { body ->
            val dto =
                gson.fromJson(body.string(), CardinalChallengeResponseDTO::class.java)

            val response = responseMapper.map(dto)

            return ChallengeV2Response(response)
        } ?: throw MissingLinkException("Missing required response body")
    }

    companion object CardinalFrictionlessResponseParserFactory {
        /**
         * Builds the parser with a new mapper from ChallengeResponseMapper.create().
         */
        fun create(gson: Gson): CardinalFrictionlessResponseParser {
            return CardinalFrictionlessResponseParser(gson, ChallengeResponseMapper.create())
        }
    }
}
