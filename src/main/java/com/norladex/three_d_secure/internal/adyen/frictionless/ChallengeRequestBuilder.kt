/*
 * Turns an AdyenAuthDomain into an HTTP POST. The injected RequestMapper chooses the body shape,
 * Gson serializes it, and ReferenceIdGenerator supplies the ConversationId header. The builder
 * does not choose between the V1 and V2 body; that depends only on which mapper it was given.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.utils.ReferenceIdGenerator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class ChallengeRequestBuilder (
    private val requestMapper: RequestMapper,
    private val conversationIdProvider: ReferenceIdGenerator,
    private val gson: Gson,
) {

    /**
     * Builds a request whose JSON body is the mapped request data, tagged with a ConversationId header.
     */
    fun buildRequest(url: String, requestData: AdyenAuthDomain, contentType: String): Request =
        Request.Builder()
            .header(name = "ConversationId", value = conversationIdProvider.createReferenceId())
            .url(url)
            .post(gson.toJson(requestMapper.map(requestData)).toRequestBody(contentType.toMediaType()))
            .build()

    companion object {
        fun create(
            gson: Gson,
            mapper: RequestMapper
        ): ChallengeRequestBuilder {
            // Only the mapper varies per caller, and each builder gets its own new
            // ReferenceIdGenerator.
            return ChallengeRequestBuilder(
                requestMapper = mapper,
                conversationIdProvider = ReferenceIdGenerator.create(),
                gson = gson
            )
        }
    }
}
