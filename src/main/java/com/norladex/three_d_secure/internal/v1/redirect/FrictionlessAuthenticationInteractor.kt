/*
 * Sends the redirect authentication request and turns its outcome into one of three callbacks.
 * NetworkClient gets a ResponseConverterFactory that picks a converter by HTTP status. The
 * converted RedirectResponse is dispatched here: Success calls onSuccess, Challenge goes to
 * onChallenge and Failure becomes an SdkException with a fixed message. Errors that NetworkClient
 * passes to the second lambda are wrapped as SdkException as well.
 */
package com.norladex.three_d_secure.internal.v1.redirect

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.SdkException
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.utils.exhaustive
import com.norladex.three_d_secure.internal.v1.redirect.RedirectResponse.Challenge
import com.norladex.three_d_secure.internal.v1.redirect.RedirectResponse.Failure
import com.norladex.three_d_secure.internal.v1.redirect.RedirectResponse.Success
import okhttp3.Request

internal class FrictionlessAuthenticationInteractor(
    private val networkClient: NetworkClient,
    private val responseConverterFactory: ResponseConverterFactory,
) {

    fun interact(
        networkRequest: Request,
        onSuccess: () -> Unit,
        onChallenge: (Challenge) -> Unit,
        onError: (SdkException) -> Unit,
    ) {
        // The status-based choice of converter is made inside NetworkClient, and this method only
        // reacts to the converted value or to the error.
        networkClient.sendRequest(
            networkRequest,
            responseConverterFactory,
            { response ->
                when (response) {
                    is Success -> onSuccess()
                    is Failure -> onError(SdkException("Frictionless authentication failed"))
                    is Challenge -> onChallenge((response))
                }.exhaustive
            },
            { error -> onError(SdkException(error)) }
        )
    }

    companion object Factory {
        fun create(
            networkClient: NetworkClient,
            gson: Gson,
        ): FrictionlessAuthenticationInteractor =
            FrictionlessAuthenticationInteractor(
                networkClient = networkClient,
                responseConverterFactory = ResponseConverterFactory.create(gson),
            )
    }
}
