/*
 * A generic form of ChallengeAuthenticator that also takes typed request data T. It builds the
 * request through a RequestBuilder for T and sends it through AuthenticationNetworkInteractor. The
 * factory offers an Adyen variant and a Cardinal variant. Each variant gets its own interactor and
 * a builder created from the given Gson.
 */
package com.norladex.three_d_secure.internal.authentication.challenge

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.RequestDomain
import com.norladex.three_d_secure.internal.SdkException
import com.norladex.three_d_secure.internal.adyen.challenge.AdyenChallengedAuthenticationRequest
import com.norladex.three_d_secure.internal.adyen.challenge.ChallengeRequestFactory
import com.norladex.three_d_secure.internal.cardinal.challenge.ChallengeAuthRequest
import com.norladex.three_d_secure.internal.cardinal.challenge.ChallengeRequestCreator
import com.norladex.three_d_secure.internal.network.NetworkClient

/**
 * Because the type parameter binds the builder and the data together, authenticate only accepts
 * data that the injected builder can handle.
 */
internal class TypedChallengeAuthenticator<T : RequestData>(
    private val networkInteractor: AuthenticationNetworkInteractor,
    private val requestBuilder: RequestBuilder<T>,
) {

    /**
     * The request is built before it is sent. An exception thrown while building is not caught
     * here and reaches the caller, not onError.
     */
    fun authenticate(
        request: RequestDomain,
        requestData: T,
        onSuccess: () -> Unit,
        onError: (SdkException) -> Unit
    ) {
        val challengeRequest = requestBuilder.buildRequest(request, requestData)
        networkInteractor.send(challengeRequest, onSuccess, onError)
    }

    companion object Factory {
        /**
         * For the Adyen variant, ChallengeRequestFactory builds requests from
         * AdyenChallengedAuthenticationRequest data, using the supplied Gson.
         */
        fun createAdyenAuthenticator(
            networkClient: NetworkClient,
            gson: Gson
        ): TypedChallengeAuthenticator<AdyenChallengedAuthenticationRequest> {
            return TypedChallengeAuthenticator(
                networkInteractor = AuthenticationNetworkInteractor.create(networkClient),
                requestBuilder = ChallengeRequestFactory.create(gson)
            )
        }

        /**
         * For the Cardinal variant, ChallengeRequestCreator builds requests from
         * ChallengeAuthRequest data. Its interactor is separate but uses the same client.
         */
        fun createCardinalAuthenticator(
            networkClient: NetworkClient,
            gson: Gson
        ): TypedChallengeAuthenticator<ChallengeAuthRequest> {
            return TypedChallengeAuthenticator(
                networkInteractor = AuthenticationNetworkInteractor.create(networkClient),
                requestBuilder = ChallengeRequestCreator.create(gson)
            )
        }
    }
}
