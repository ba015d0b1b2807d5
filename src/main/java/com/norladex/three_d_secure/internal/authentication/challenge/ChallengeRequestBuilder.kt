/*
 * Turns a RequestDomain into a POST request to its url. The body is empty and typed with the
 * legacy content type. Each request gets a new ConversationId header from the reference id
 * generator.
 */
package com.norladex.three_d_secure.internal.authentication.challenge

import com.norladex.three_d_secure.internal.ContentType
import com.norladex.three_d_secure.internal.RequestDomain
import com.norladex.three_d_secure.internal.utils.ReferenceIdGenerator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class ChallengeRequestBuilder(
    private val conversationIdProvider: ReferenceIdGenerator
) {

    /**
     * createReferenceId is called on every build, so two requests built from the same
     * RequestDomain carry different ConversationId values.
     */
    fun buildRequest(request: RequestDomain): Request {
        return Request.Builder()
            .header("ConversationId", conversationIdProvider.createReferenceId())
            .url(request.url)
            .post("".toRequestBody(ContentType.LEGACY.contentType.toMediaType()))
            .build()
    }

    companion object Factory {
        fun create(): ChallengeRequestBuilder = ChallengeRequestBuilder(
            ReferenceIdGenerator.create()
        )
    }
}
