/*
 * Sends a prepared OkHttp request through NetworkClient and reduces the outcome to a success
 * callback or an SdkException. The injected converter factory picks which ChallengeResponse the
 * response becomes. SuccessResponse calls onSuccess, and FailureResponse calls onError with a
 * fixed message. Transport errors are wrapped in SdkException and passed to onError.
 */
package com.norladex.three_d_secure.internal.authentication.challenge

import com.norladex.three_d_secure.internal.SdkException
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.network.NetworkClient.ResponseConverter.ResponseConverterFactory
import com.norladex.three_d_secure.internal.utils.exhaustive
import okhttp3.Request

internal class AuthenticationNetworkInteractor(
    private val networkClient: NetworkClient,
    private val responseConverterFactory: ResponseConverterFactory<ChallengeResponse>
) {

    /**
     * The callbacks run on whatever thread NetworkClient uses to call back, since nothing here
     * switches threads.
     */
    fun send(
        request: Request,
        onSuccess: () -> Unit,
        onError: (SdkException) -> Unit
    ) {
        // Using when as the receiver of .exhaustive makes it an expression, so the compiler
        // demands every ChallengeResponse subtype be covered. A failure carries no server detail,
        // only the fixed message.
        networkClient.sendRequest(
            request = request,
            responseConverterFactory = responseConverterFactory,
            onResponse = { response ->
                when (response) {
                    is ChallengeResponse.SuccessResponse -> onSuccess()
                    is ChallengeResponse.FailureResponse -> onError(SdkException("Challenge authentication failed"))
                }.exhaustive
            },
            onError = { error ->
                onError(SdkException(error))
            }
        )
    }

    companion object Factory {
        /**
         * Pairs the client with ChallengeResponseConverterFactory, which treats only HTTP 200 as
         * success.
         */
        fun create(networkClient: NetworkClient): AuthenticationNetworkInteractor = AuthenticationNetworkInteractor(
            networkClient,
            ChallengeResponseConverterFactory.create()
        )
    }
}
