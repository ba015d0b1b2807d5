/*
 * Chooses how to read the redirect response from its HTTP status code, so the converters
 * themselves never look at the status.
 */
package com.norladex.three_d_secure.internal.v1.redirect

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.network.NetworkClient.ResponseConverter
import okhttp3.Response

internal class ResponseConverterFactory(
    private val successConverter: SuccessConverter,
    private val failureConverter: FailureConverter,
    private val challengeConverter: ChallengeResponseConverter,
) : ResponseConverter.ResponseConverterFactory<RedirectResponse> {

    override fun createConverter(response: Response): ResponseConverter<RedirectResponse> =
        when (response.code) {
            // Only exactly 200 counts as success. For example, 201 or 204 fall to the else branch
            // and become Failure.
            200 -> successConverter
            // 422 is the only status whose body is parsed, and it becomes a Challenge.
            422 -> challengeConverter
            else -> failureConverter
        }

    companion object Factory {
        fun create(gson: Gson) = ResponseConverterFactory(
            successConverter = SuccessConverter(),
            failureConverter = FailureConverter(),
            challengeConverter = ChallengeResponseConverter.create(gson),
        )
    }
}
