/*
 * Converts a raw HTTP response body into a session domain object for the Adyen V1 flow. Gson
 * parses the body text into an AdyenSessionDto, which is then handed to AdyenV1SessionMapper. That
 * mapper decides which concrete domain type comes back.
 */
package com.norladex.three_d_secure.internal.session.adyen.v1

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.MissingLinkException
import com.norladex.three_d_secure.internal.adyen.AdyenSessionDto
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.session.SessionDomain
import okhttp3.ResponseBody

internal class AdyenV1SessionResponseParser(
    private val gson: Gson,
    private val responseMapper: AdyenV1SessionMapper,
) : NetworkClient.ResponseConverter<SessionDomain> {

    override fun convert(responseBody: ResponseBody?): SessionDomain {
        // A missing body is reported as MissingLinkException before any parsing, instead of
        // producing a partial session.
        if (responseBody == null) throw MissingLinkException("Missing required response body")
        val dto = gson.fromJson(responseBody.string(), AdyenSessionDto::class.java)
        return responseMapper.map(dto)
    }

    companion object Factory {
        fun create(
            gson: Gson,
        ) = AdyenV1SessionResponseParser(
            gson = gson,
            responseMapper = AdyenV1SessionMapper.create(),
        )
    }
}
