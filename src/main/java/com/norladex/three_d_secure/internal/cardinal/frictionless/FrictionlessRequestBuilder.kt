/*
 * Builds the POST request that starts frictionless authentication. The URL comes from the request
 * domain and a ConversationId header is set on each build. The body is the reference id wrapped in
 * FrictionlessRequestBody, serialized to JSON with Gson and tagged with the Cardinal content type.
 */
package com.norladex.three_d_secure.internal.cardinal.frictionless

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.ContentType
import com.norladex.three_d_secure.internal.RequestDomain
import com.norladex.three_d_secure.internal.utils.ReferenceIdGenerator
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class FrictionlessRequestBuilder(
        private val conversationIdProvider: ReferenceIdGenerator,
        private val gson: Gson
) {

    fun buildRequest(request: RequestDomain, referenceId: String): Request {
        val networkRequest = Request.Builder().apply {
            // createReferenceId is called on every build rather than once per builder instance.
            header("ConversationId", conversationIdProvider.createReferenceId())
            url(request.url)
        }
        // If the content type string cannot be parsed, toMediaTypeOrNull gives null and the body
        // is posted without a media type.
        val requestBody = FrictionlessRequestBody(referenceId = referenceId).let { body ->
            gson.toJson(body).toRequestBody(ContentType.CARDINAL.contentType.toMediaTypeOrNull())
        }.let { requestBody ->
            networkRequest.post(requestBody)
        }
        return networkRequest.build()
    }

    companion object FrictionlessRequestBuilderFactory {
        fun create(gson: Gson): FrictionlessRequestBuilder =
                FrictionlessRequestBuilder(
                        conversationIdProvider = ReferenceIdGenerator.create(),
                        gson = gson
                )
    }
}
