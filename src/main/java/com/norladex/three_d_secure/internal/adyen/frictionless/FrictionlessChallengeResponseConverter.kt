/*
 * Chooses the converter that turns a frictionless authentication response into a
 * FrictionlessResult, based on the status code. A 200 maps to Completed, and any code other than
 * 422 maps to Failed. A 422 is further routed by its Content-Type header to the Adyen challenge
 * parser or the legacy V1 redirect parser, and an unrecognised type throws SessionStateException.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.ContentType
import com.norladex.three_d_secure.internal.SessionStateException
import com.norladex.three_d_secure.internal.adyen.challenge.AdyenChallengeResponseParser
import com.norladex.three_d_secure.internal.adyen.challenge.V1ChallengeResponseParser
import com.norladex.three_d_secure.internal.network.NetworkClient
import okhttp3.Response

internal class FrictionlessChallengeResponseConverter(

    private val successConverter: SuccessResponseConverter,

    private val failureConverter: FailureResponseConverter,

    private val challengeConverter: AdyenChallengeResponseParser,

    private val v1RedirectConverter: V1ChallengeResponseParser

) : NetworkClient.ResponseConverter.ResponseConverterFactory<FrictionlessResult> {

    override fun createConverter(response: Response): NetworkClient.ResponseConverter<FrictionlessResult>

        = when (response.code) {

            SUCCESS -> successConverter
            UNPROCESSED -> selectContentConverter(response)
            else -> failureConverter

        }

    private fun selectContentConverter(

        response: Response

    ): NetworkClient.ResponseConverter<FrictionlessResult> {

        // A missing header becomes "N/A". That value matches none of the content types, so it
        // reaches the exception branch, and the message shows N/A.
        val contentType = response.header(CONTENT_TYPE) ?: "N/A"

        return when {

            // Matching uses contains, so a header with extra parameters after the media type still
            // matches. The Adyen V1 and V2 types are tested before LEGACY, so a header containing
            // both goes to the challenge parser.
            contentType.contains(ContentType.ADYEN_V1.contentType) || contentType.contains(ContentType.ADYEN_V2.contentType) -> {

                challengeConverter

            }

            contentType.contains(ContentType.LEGACY.contentType) -> v1RedirectConverter

            else -> throw SessionStateException(

                "Unknown frictionless authentication response content type: $contentType"

            )

        }

    }

    companion object {

        private const val CONTENT_TYPE = "Content-Type"

        private const val SUCCESS = 200

        private const val UNPROCESSED = 422

        /**
         * Builds the default wiring: new body-ignoring success and failure converters, plus both
         * challenge parsers built from the same Gson.
         */
        fun create(gson: Gson) = FrictionlessChallengeResponseConverter(

            successConverter = SuccessResponseConverter(),
            failureConverter = FailureResponseConverter(),
            challengeConverter = AdyenChallengeResponseParser.create(gson),
            v1RedirectConverter = V1ChallengeResponseParser.create(gson)

        )

    }

}
