/*
 * Runs a challenge authentication in two steps. It builds an OkHttp request from a RequestDomain,
 * then sends it through AuthenticationNetworkInteractor, which calls onSuccess or onError.
 */
package com.norladex.three_d_secure.internal.authentication.challenge

import com.norladex.three_d_secure.internal.RequestDomain
import com.norladex.three_d_secure.internal.SdkException
import com.norladex.three_d_secure.internal.network.NetworkClient

/**
 * This is the API used by the SDK to perform the authentication task
 */
internal class ChallengeAuthenticator(
    private val networkInteractor: AuthenticationNetworkInteractor,
    private val requestBuilder: ChallengeRequestBuilder
) {

    /**
     * The build step comes first and is not wrapped, so an exception from buildRequest reaches the
     * caller rather than onError.
     */
    fun authenticate(request: RequestDomain, onSuccess: () -> Unit, onError: (SdkException) -> Unit) {
        val challengeRequest = requestBuilder.buildRequest(request)
        networkInteractor.send(challengeRequest, onSuccess, onError)
    }

    companion object Factory {
        /**
         * Builds a fresh interactor and request builder for each authenticator.
         */
        fun create(networkClient: NetworkClient): ChallengeAuthenticator {
            return ChallengeAuthenticator(
                networkInteractor = AuthenticationNetworkInteractor.create(networkClient),
                requestBuilder = ChallengeRequestBuilder.create()
            )
        }
    }
}
