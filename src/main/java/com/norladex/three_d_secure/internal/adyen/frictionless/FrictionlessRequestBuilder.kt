/*
 * Builds the POST for the frictionless step. The body is the SdkInfo from SdkInfoFactory,
 * serialized by Gson, and holds no per-transaction data. Each call asks ReferenceIdGenerator for a
 * ConversationId value.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.utils.ReferenceIdGenerator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * requestMapper holds an SdkInfoFactory, whose create() always returns platform "app", so every
 * body built here is the same.
 */
internal class FrictionlessRequestBuilder (
    private val requestMapper: SdkInfoFactory,
    private val conversationIdProvider: ReferenceIdGenerator,
    private val gson: Gson,
) {

    /**
     * Builds a request whose JSON body is the SDK info, tagged with a ConversationId header.
     */
    fun buildRequest(url: String, contentType: String): Request =
        Request.Builder()
            .header(name = "ConversationId", value = conversationIdProvider.createReferenceId())
            .url(url)
            .post(gson.toJson(requestMapper.create()).toRequestBody(contentType.toMediaType()))
            .build()

    companion object {
        fun create(gson: Gson): FrictionlessRequestBuilder {
            return FrictionlessRequestBuilder(
                requestMapper = SdkInfoFactory(),
                conversationIdProvider = ReferenceIdGenerator.create(),
                gson = gson
            )
        }
    }

}
