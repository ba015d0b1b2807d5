/*
 * Converts the Cardinal session HTTP response into a session domain object. Gson decodes the body
 * text into a CardinalSessionDTO, which CardinalSessionMapper then maps. The factory wires in a
 * default mapper, so callers only supply the Gson instance.
 */
package com.norladex.three_d_secure.internal.session.cardinal

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.MissingLinkException
import com.norladex.three_d_secure.internal.cardinal.CardinalSessionDTO
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.session.SessionDomain
import okhttp3.ResponseBody

internal class CardinalSessionResponseParser(
    private val gson: Gson,
    private val responseMapper: CardinalSessionMapper,
) : NetworkClient.ResponseConverter<SessionDomain> {

    override fun convert(responseBody: ResponseBody?): SessionDomain {
        // A null body fails fast with MissingLinkException before Gson is called.
        if (responseBody == null) throw MissingLinkException("Missing required response body")
        val dto = gson.fromJson(responseBody.string(), CardinalSessionDTO::class.java)
        return responseMapper.map(dto)
    }

    companion object Factory {
        fun create(
            gson: Gson,
        ) = CardinalSessionResponseParser(
            gson = gson,
            responseMapper = CardinalSessionMapper.create(),
        )
    }
}
