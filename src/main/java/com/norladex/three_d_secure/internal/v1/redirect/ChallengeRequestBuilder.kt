/*
 * Builds the POST request that starts the redirect authentication. It uses the session's request
 * URL, a ConversationId header and a fixed JSON channel body whose media type follows the payment
 * flow.
 */
package com.norladex.three_d_secure.internal.v1.redirect

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.ContentType
import com.norladex.three_d_secure.internal.RequestDomain
import com.norladex.three_d_secure.internal.utils.ReferenceIdGenerator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class ChallengeRequestBuilder(
    private val conversationIdProvider: ReferenceIdGenerator,
    private val gson: Gson,
) {

    /**
     * Each call asks the generator for a ConversationId again instead of reusing one. The body
     * never depends on the request. toMediaType throws IllegalArgumentException if
     * paymentFlow.contentType is not a well-formed media type.
     */
    fun buildRequest(request: RequestDomain, paymentFlow: ContentType): Request =
        Request.Builder()
            .header("ConversationId", conversationIdProvider.createReferenceId())
            .url(request.url)
            .post(
                gson.toJson(ChannelRequest("app"))
                    .toRequestBody(paymentFlow.contentType.toMediaType())
            )
            .build()

    companion object Factory {
        fun create(gson: Gson) = ChallengeRequestBuilder(
            conversationIdProvider = ReferenceIdGenerator.create(),
            gson = gson,
        )
    }
}
