/*
 * Runs a V1 challenge in two stages. ChallengeUiInteractor first launches the challenge screen on
 * the given activity. Only after that screen completes does ChallengeAuthenticator send the
 * authentication request taken from the challenge response. Errors from either stage reach the
 * caller wrapped in WrappedException, and cancellation is passed through as is. The factory builds
 * the UI stage on the shared ChallengeCallbackManager and the authenticator on the supplied
 * network client.
 */
package com.norladex.three_d_secure.internal.v1

import android.app.Activity
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.WrappedException
import com.norladex.three_d_secure.internal.authentication.challenge.ChallengeAuthenticator
import com.norladex.three_d_secure.internal.network.NetworkClient

internal class ChallengeInteractor(
    private val uiInteractor: ChallengeUiInteractor,
    private val authenticationInteractor: ChallengeAuthenticator,
) {
    fun authenticate(
        challengeResponse: ChallengeResponse,
        activity: Activity,
        onSuccess: () -> Unit,
        onError: (result: WrappedException) -> Unit,
        onCancel: () -> Unit,
    ) {
        uiInteractor.launch(
            challengeResponse = challengeResponse,
            activity = activity,
            onComplete = {
                authenticationInteractor.authenticate(
                    request = challengeResponse.authenticationRequest,
                    onSuccess = onSuccess,
                    onError = { error -> onError(WrappedException(error)) },
                )
            },
            onError = { error -> onError(WrappedException(error)) },
            onCancel = onCancel,
        )
    }

    companion object Factory {
        fun create(
            networkClient: NetworkClient,
            sdkConfiguration: SdkConfiguration,
        ) = ChallengeInteractor(
            uiInteractor = ChallengeUiInteractor(
                callbackManager = ChallengeCallbackManager,
                sdkConfiguration = sdkConfiguration,
            ),
            authenticationInteractor = ChallengeAuthenticator.create(networkClient),
        )
    }
}
