/*
 * Picks the ChallengeResponse converter from the HTTP status alone, without reading the body. The
 * factory wires SuccessResponseConverter and FailureResponseConverter as the two choices.
 */
package com.norladex.three_d_secure.internal.authentication.challenge

import com.norladex.three_d_secure.internal.network.NetworkClient
import okhttp3.Response

internal class ChallengeResponseConverterFactory(
    private val successResponseConverter: NetworkClient.ResponseConverter<ChallengeResponse>,
    private val failureResponseConverter: NetworkClient.ResponseConverter<ChallengeResponse>
) : NetworkClient.ResponseConverter.ResponseConverterFactory<ChallengeResponse> {

    override fun createConverter(response: Response): NetworkClient.ResponseConverter<ChallengeResponse> {
        // Only an exact 200 counts as success. For example, 201 or 204 go to the failure
        // converter, just as 500 does.
        return when (response.code) {
            200 -> successResponseConverter
            else -> failureResponseConverter
        }
    }

    companion object Factory {
        fun create(): ChallengeResponseConverterFactory = ChallengeResponseConverterFactory(
            SuccessResponseConverter(),
            FailureResponseConverter()
        )
    }
}
