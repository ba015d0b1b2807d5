/*
 * Builds the GET request for a session URL, with a conversation id and an Accept header listing
 * the supported session content types.
 */
package com.norladex.three_d_secure.internal.session

import com.norladex.three_d_secure.internal.utils.ReferenceIdGenerator
import okhttp3.Request

internal class RequestBuilder(
    private val conversationIdProvider: ReferenceIdGenerator,
    private val sessionAcceptHeaderProvider: SessionAcceptHeaderProvider
) {

    fun buildRequest(url: String): Request {
        return Request.Builder()
            .header("ConversationId", conversationIdProvider.createReferenceId())
            .header("Accept", sessionAcceptHeaderProvider.toHeaderValue())
            .url(url)
            .build()
    }

    companion object {
        fun create(): RequestBuilder {
            return RequestBuilder(ReferenceIdGenerator.create()
            , SessionAcceptHeaderProvider.create())
        }
    }
}
