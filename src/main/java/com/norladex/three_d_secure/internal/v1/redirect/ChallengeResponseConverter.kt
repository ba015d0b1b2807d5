/*
 * Turns a challenge answer into RedirectResponse.Challenge. Gson reads the JSON body as
 * V1ChallengeResponseDTO, ChallengeRequestMapper maps it, and the result is wrapped.
 * ResponseConverterFactory selects this converter for status 422.
 */
package com.norladex.three_d_secure.internal.v1.redirect

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.MissingLinkException
import com.norladex.three_d_secure.internal.network.NetworkClient.ResponseConverter
import com.norladex.three_d_secure.internal.v1.ChallengeRequestMapper
import com.norladex.three_d_secure.internal.v1.V1ChallengeResponseDTO
import okhttp3.ResponseBody

internal class ChallengeResponseConverter(
    private val gson: Gson,
    private val responseMapper: ChallengeRequestMapper,
) : ResponseConverter<RedirectResponse> {

    override fun convert(responseBody: ResponseBody?): RedirectResponse {
        // A challenge cannot be built without a body, so a null body ends in MissingLinkException
        // rather than a result.
        if (responseBody == null) {
            throw MissingLinkException("Missing required response body")
        }
        // string() reads and consumes the whole body, so it cannot be read a second time, and
        // malformed JSON makes Gson throw instead of returning a value.
        return gson.fromJson(
            responseBody.string(),
            V1ChallengeResponseDTO::class.java
        )
            .let(responseMapper::map)
            .run(RedirectResponse::Challenge)
    }

    companion object Factory {
        fun create(gson: Gson) = ChallengeResponseConverter(
            gson = gson,
            responseMapper = ChallengeRequestMapper.create(),
        )
    }
}
