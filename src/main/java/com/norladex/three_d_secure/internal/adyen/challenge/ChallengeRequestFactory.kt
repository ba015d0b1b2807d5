/*
 * Builds the POST for the challenged authenticate endpoint. The request carries a ConversationId
 * header with a new reference id and uses the URL from the resolved link. Its JSON body holds only
 * the transaction status, wrapped in ChallengeRequestBody. The factory supplies a new
 * ReferenceIdGenerator with the caller's Gson.
 */
package com.norladex.three_d_secure.internal.adyen.challenge

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.RequestDomain
import com.norladex.three_d_secure.internal.authentication.challenge.RequestBuilder
import com.norladex.three_d_secure.internal.utils.ReferenceIdGenerator
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class ChallengeRequestFactory internal constructor(
        private val conversationIdProvider: ReferenceIdGenerator,
        private val gson: Gson
) : RequestBuilder<AdyenChallengedAuthenticationRequest> {

    override fun buildRequest(request: RequestDomain, requestData: AdyenChallengedAuthenticationRequest): Request {
        val builder = Request.Builder()
                .header("ConversationId", conversationIdProvider.createReferenceId())
        builder.url(request.url)
        // toMediaTypeOrNull returns null for an unparsable content type, and the body is then sent
        // without a media type.
        builder.post(gson.toJson(ChallengeRequestBody(requestData.transactionStatus)).toRequestBody(requestData.contentType.toMediaTypeOrNull()))
        return builder.build()
    }

    companion object Factory {
        internal fun create(gson: Gson): ChallengeRequestFactory {
            return ChallengeRequestFactory(ReferenceIdGenerator.create(), gson)
        }
    }

}
