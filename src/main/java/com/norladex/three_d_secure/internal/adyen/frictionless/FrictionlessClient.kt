/*
 * Sends the frictionless request through NetworkClient, decodes it with
 * FrictionlessResponseConverter, and routes each FrictionlessResponse to a callback. Completed
 * calls onSuccess. Unprocessed hands its AdyenAuthWithoutFingerprintDomain to onUnprocessed, so
 * the caller can continue with the fingerprint data and authentication URL. Failure and transport
 * errors both reach onError as ConfigurationException.
 */
package com.norladex.three_d_secure.internal.adyen.frictionless

import com.google.gson.Gson
import com.norladex.three_d_secure.internal.ConfigurationException
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.utils.exhaustive
import okhttp3.Request

internal class FrictionlessClient(
    private val networkClient: NetworkClient,
    private val responseConverterFactory: FrictionlessResponseConverter,
) {
    fun execute(
        networkRequest: Request,
        onSuccess: () -> Unit,
        onUnprocessed: (AdyenAuthWithoutFingerprintDomain) -> Unit,
        onError: (ConfigurationException) -> Unit
    ) {
        networkClient.sendRequest(
            request = networkRequest,
            responseConverterFactory = responseConverterFactory,
            onResponse = { response ->
                when (response) {
                    FrictionlessResponse.Completed -> onSuccess()
                    // Failure carries no details, so the exception message is fixed.
                    FrictionlessResponse.Failure -> onError(ConfigurationException("Frictionless authentication failed"))
                    is FrictionlessResponse.Unprocessed -> onUnprocessed(response.response)
                }.exhaustive
            },
            onError =  { error -> onError(ConfigurationException(error))}
        )
    }

    companion object {
      /**
       * Builds the converter from the given Gson, so callers only supply the network client.
       */
      fun create(networkClient: NetworkClient,gson: Gson): FrictionlessClient = FrictionlessClient(
          networkClient = networkClient,
          responseConverterFactory = FrictionlessResponseConverter.create(gson)
      )
    }
}
