/*
 * Picks the converter for a frictionless response by status code alone. A 200 goes to
 * UnprocessedResponseParser, and a 422 goes to ChallengeResponseParser built with a
 * FingerprintResponseMapper and Gson. Any other code goes to ErrorResponseConverter.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.network.NetworkClient
import okhttp3.Response

internal class FrictionlessResponseConverter(

    private val successConverter: UnprocessedResponseParser,

    private val unprocessConverter: ChallengeResponseParser,

    private val failureConverter: ErrorResponseConverter

) : NetworkClient.ResponseConverter.ResponseConverterFactory<FrictionlessResponse> {

    override fun createConverter(response: Response): NetworkClient.ResponseConverter<FrictionlessResponse> = when (response.code) {

        SUCCESS -> successConverter
        // Unlike FrictionlessChallengeResponseConverter, this converter does not split a 422 by
        // Content-Type.
        UNPROCESSED -> unprocessConverter
        else -> failureConverter

    }

    companion object {

        private const val SUCCESS = 200

        private const val UNPROCESSED = 422

        fun create(gson: Gson) = FrictionlessResponseConverter(

            successConverter = UnprocessedResponseParser(),
            unprocessConverter = ChallengeResponseParser(FingerprintResponseMapper(), gson),
            failureConverter = ErrorResponseConverter()

        )

    }

}
