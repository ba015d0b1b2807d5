/*
 * Sends an authentication request through NetworkClient, decodes the body with
 * FrictionlessChallengeResponseConverter, and routes the resulting FrictionlessResult to one of
 * three callbacks. Completed calls onSuccess. Failed and network errors both reach onError wrapped
 * in SdkException. Any Challenge variant, V1 or V2, goes unchanged to onChallenge.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.SdkException
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.utils.exhaustive
import okhttp3.Request

internal class ChallengeClient(
    private val networkClient: NetworkClient,
    private val responseConverterFactory: FrictionlessChallengeResponseConverter,
) {
    fun execute(
        networkRequest: Request,
        onSuccess: () -> Unit,
        onChallenge: (FrictionlessResult.Challenge) -> Unit,
        onError: (SdkException) -> Unit
    ) {
        networkClient.sendRequest(
            request = networkRequest,
            responseConverterFactory = responseConverterFactory,
            onResponse = { response ->
                when (response) {
                    FrictionlessResult.Completed -> onSuccess()
                    // Failed carries no details, so it becomes an SdkException with a fixed
                    // message on the same onError used for network errors.
                    FrictionlessResult.Failed -> onError(SdkException("Frictionless authentication failed"))
                    is FrictionlessResult.Challenge -> onChallenge(response)
                }.exhaustive
            },
            onError =  { error -> onError(SdkException(error))}
        )
    }

    companion object {
      /**
       * Builds the converter from the given Gson, so callers only supply the network client.
       */
      fun create(networkClient: NetworkClient,gson: Gson): ChallengeClient = ChallengeClient(
          networkClient = networkClient,
          responseConverterFactory = FrictionlessChallengeResponseConverter.create(gson)
      )
    }
}
