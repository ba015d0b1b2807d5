/*
 * Chooses which converter will read a frictionless response body, using only the HTTP status and
 * the Content-Type header. Status 200 gives the success converter, and any status other than 200
 * or 422 gives the failure converter; both ignore the body. For 422 the Content-Type header
 * selects either the v2 challenge parser or the legacy v1 parser. The factory creates one instance
 * of each converter, and the same instances are returned for every response this object handles.
 */
package com.norladex.three_d_secure.internal.cardinal.frictionless

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.ContentType
import com.norladex.three_d_secure.internal.SessionStateException
import com.norladex.three_d_secure.internal.cardinal.challenge.CardinalFrictionlessResponseParser
import com.norladex.three_d_secure.internal.cardinal.challenge.V1FrictionlessResponseParser
import com.norladex.three_d_secure.internal.network.NetworkClient.ResponseConverter
import okhttp3.Response

internal class FrictionlessResponseConverter(
        private val successConverter: SuccessConverter,
        private val failureConverter: FailureConverter,
        private val challengeConverter: CardinalFrictionlessResponseParser,
        private val v1RedirectConverter: V1FrictionlessResponseParser
) : ResponseConverter.ResponseConverterFactory<FrictionlessResponse> {

    override fun createConverter(response: Response): ResponseConverter<FrictionlessResponse> =
            when (response.code) {
                200 -> successConverter
                // A challenge is returned with 422; its content type decides which parser reads it
                422 -> selectConverter(response)
                else -> failureConverter
            }

    private fun selectConverter(response: Response): ResponseConverter<FrictionlessResponse> {
        // A missing header becomes the placeholder N/A, which matches neither content type and so
        // ends in the exception below with a readable message.
        val contentType = response.header("Content-Type") ?: "N/A"
        // An unrecognised 422 content type makes createConverter throw SessionStateException
        // instead of returning a converter.
        return when {
            // Matching is by substring, so a header that adds a charset parameter after the type
            // still matches. The Cardinal check runs first and wins if a header somehow contains
            // both types.
            contentType.contains(ContentType.CARDINAL.contentType) -> challengeConverter
            contentType.contains(ContentType.LEGACY.contentType) -> v1RedirectConverter
            else -> throw SessionStateException("Unknown frictionless authentication response content type: $contentType")
        }
    }

    companion object FrictionlessResponseConverterFactory {
        fun create(gson: Gson): FrictionlessResponseConverter =
                FrictionlessResponseConverter(
                        successConverter = SuccessConverter(),
                        failureConverter = FailureConverter(),
                        challengeConverter = CardinalFrictionlessResponseParser.create(gson),
                        v1RedirectConverter = V1FrictionlessResponseParser.create(gson)
                )
    }
}
