/*
 * Builds the OkHttp POST request for a challenge authentication call: the URL comes from the
 * RequestDomain, the JWT is wrapped in ChallengeRequestBody and serialized with Gson, and each
 * request gets a ConversationId header.
 */
package com.norladex.three_d_secure.internal.cardinal.challenge

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.ContentType
import com.norladex.three_d_secure.internal.RequestDomain
import com.norladex.three_d_secure.internal.authentication.challenge.RequestBuilder
import com.norladex.three_d_secure.internal.utils.ReferenceIdGenerator
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class ChallengeRequestCreator(
    private val conversationIdProvider: ReferenceIdGenerator,
    private val gson: Gson
) : RequestBuilder<ChallengeAuthRequest> {
    override fun buildRequest(request: RequestDomain, requestData: ChallengeAuthRequest): Request {

        val builder = Request.Builder()
        with(builder) {
            // A new reference id is created on every buildRequest call, so two requests built
            // separately carry different ConversationId values.
            header("ConversationId", conversationIdProvider.createReferenceId())
            url(request.url)
            // If the content type string cannot be parsed, toMediaTypeOrNull returns null and the
            // body is sent without a media type.
            post(
                gson.toJson(ChallengeRequestBody(requestData.jwt)).toRequestBody(
                    ContentType.CARDINAL.contentType.toMediaTypeOrNull()
                )
            )
        }

        return builder.build()
    }

    companion object ChallengeRequestCreatorFactory {
        fun create(gson: Gson): ChallengeRequestCreator =
            ChallengeRequestCreator(ReferenceIdGenerator.create(), gson)
    }
}
