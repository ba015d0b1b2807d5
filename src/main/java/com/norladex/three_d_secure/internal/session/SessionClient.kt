/*
 * Fetches a session from a URL and hands back the parsed SessionDomain. The request from
 * RequestBuilder goes through NetworkClient, where SessionResponseConverter picks a parser by
 * Content-Type. A network or conversion error arrives as NetworkException and is rewrapped as
 * SessionException.
 */
package com.norladex.three_d_secure.internal.session

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.network.NetworkClient

internal class SessionClient(
    private val networkClient: NetworkClient,
    private val requestBuilder: RequestBuilder,
    private val responseConverterFactory: NetworkClient.ResponseConverter.ResponseConverterFactory<SessionDomain>
) {

    fun requestSession(
        sessionUrl: String,
        onSuccess: (SessionDomain) -> Unit,
        onError: (SessionException) -> Unit
    ) {
        val request = requestBuilder.buildRequest(sessionUrl)
        networkClient.sendRequest(
            request,
            responseConverterFactory,
            onSuccess
        ) { error -> onError(SessionException(error)) }
    }

    companion object {

        /**
         * Wires in the default request builder and a converter whose parsers share the given Gson.
         */
        fun create(networkClient: NetworkClient, gson: Gson): SessionClient {
            return SessionClient(
                networkClient,
                RequestBuilder.create(),
                SessionResponseConverter.create(gson)
            )
        }
    }
}
