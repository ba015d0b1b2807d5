/*
 * Sends a prepared frictionless authentication request through the network client and turns each
 * parsed result into one of three callbacks. The converter factory passed along decides how a
 * response body is read. The client then maps a success to onSuccess, a failure to onError with a
 * fixed message, and either challenge variant to onChallenge. Transport errors reported by the
 * network client are wrapped in SdkException before they reach the same onError.
 */
package com.norladex.three_d_secure.internal.cardinal.frictionless

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.SdkException
import com.norladex.three_d_secure.internal.cardinal.frictionless.FrictionlessResponse.Challenge
import com.norladex.three_d_secure.internal.cardinal.frictionless.FrictionlessResponse.FailureResponse
import com.norladex.three_d_secure.internal.cardinal.frictionless.FrictionlessResponse.SuccessResponse
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.utils.exhaustive
import okhttp3.Request

internal class FrictionlessClient(
        private val networkClient: NetworkClient,
        private val responseConverterFactory: FrictionlessResponseConverter
) {

    /**
     * Execute network request.
     */
    fun execute(
            networkRequest: Request,
            onSuccess: () -> Unit,
            onChallenge: (Challenge) -> Unit,
            onError: (SdkException) -> Unit
    ) {
        // Accessing exhaustive on the when result makes it an expression, so the compiler requires
        // every FrictionlessResponse subtype to be handled here.
        networkClient.sendRequest(
                request = networkRequest,
                responseConverterFactory = responseConverterFactory,
                onResponse = { response ->
                    when (response) {
                        is SuccessResponse -> onSuccess.invoke()
                        is FailureResponse -> onError.invoke(SdkException("Frictionless authentication failed"))
                        is Challenge -> onChallenge.invoke(response)
                    }.exhaustive
                },
                onError = { error -> onError.invoke(SdkException(error)) }
        )
    }

    /**
     * Derives the response converter factory from the given Gson, so callers supply only the
     * network client and Gson.
     */
    companion object FrictionlessClientFactory {
        /**
         * Creates frictionless client.
         */
        fun create(networkClient: NetworkClient, gson: Gson): FrictionlessClient =
                FrictionlessClient(
                        networkClient = networkClient,
                        responseConverterFactory = FrictionlessResponseConverter.create(gson)
                )
    }
}
