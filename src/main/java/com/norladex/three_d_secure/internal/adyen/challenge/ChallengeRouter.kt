/*
 * Sends a challenge result to the flow for its protocol version. A V2 challenge goes to
 * AdyenFlowHandler.challenge, together with the SDK transaction and content type. A V1 challenge
 * goes to ChallengeInteractor.authenticate, which takes neither of those. Both paths pass the same
 * success, error and cancel callbacks through unchanged, and once a flow has started, the event
 * listener is told which version began. The factory builds the V1 interactor from the network
 * client and SDK configuration.
 */
package com.norladex.three_d_secure.internal.adyen.challenge

import android.app.Activity
import com.adyen.threeds2.Transaction
import com.norladex.three_d_secure.EventListener
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.WrappedException
import com.norladex.three_d_secure.internal.adyen.AdyenFlowHandler
import com.norladex.three_d_secure.internal.adyen.frictionless.FrictionlessResult
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.v1.ChallengeInteractor

internal class ChallengeRouter internal constructor(
        private val paymentOrchestrator: AdyenFlowHandler,
        private val v1ChallengeOrchestrator: ChallengeInteractor,
        private val eventListener: EventListener
) {
    /**
     * contentType and transaction are used only on the V2 path; the V1 path ignores them.
     */
    fun handleChallenge(
            challenge: FrictionlessResult.Challenge,
            contentType: String,
            transaction: Transaction,
            activity: Activity,
            onSuccess: () -> Unit,
            onError: (WrappedException) -> Unit,
            onCancel: () -> Unit
    ) {
        when (challenge) {
            is FrictionlessResult.Challenge.V2Challenge -> {
                paymentOrchestrator.challenge(
                        challengeResponse = challenge.response,
                        contentType = contentType,
                        transaction = transaction,
                        activity = activity,
                        onSuccess = onSuccess,
                        onError = onError,
                        onCancel = onCancel
                )
                // This event fires after challenge() returns, so any callback that flow invokes
                // synchronously runs before the listener hears the challenge started.
                eventListener.onV2ChallengeStarted()
            }
            is FrictionlessResult.Challenge.V1Challenge -> {
                v1ChallengeOrchestrator.authenticate(
                        challengeResponse = challenge.response,
                        activity = activity,
                        onSuccess = onSuccess,
                        onError = onError,
                        onCancel = onCancel
                )
                // As with V2, the started event comes after authenticate() returns, so synchronous
                // callbacks run first.
                eventListener.onV1ChallengeStarted()
            }
        }
    }

    companion object Factory {
        internal fun create(
                paymentOrchestrator: AdyenFlowHandler,
                networkClient: NetworkClient,
                sdkConfiguration: SdkConfiguration,
                eventListener: EventListener
        ): ChallengeRouter {
            return ChallengeRouter(paymentOrchestrator, ChallengeInteractor
                    .create(networkClient, sdkConfiguration), eventListener)
        }
    }
}
