/*
 * Routes a challenge from the frictionless step to the matching flow: V1 challenges go to
 * ChallengeInteractor, V2 challenges go to PaymentOrchestrator, and the event listener is told
 * which flow began. The same success, error and cancel callbacks are passed through unchanged, so
 * callers handle one callback contract for both flows. The factory builds the V1 interactor from
 * the network client and SDK configuration, while the V2 orchestrator is supplied by the caller.
 */
package com.norladex.three_d_secure.internal.cardinal.challenge

import android.app.Activity
import com.norladex.three_d_secure.EventListener
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.WrappedException
import com.norladex.three_d_secure.internal.cardinal.PaymentOrchestrator
import com.norladex.three_d_secure.internal.cardinal.frictionless.FrictionlessResponse
import com.norladex.three_d_secure.internal.cardinal.frictionless.FrictionlessResponse.Challenge.ChallengeV1Response
import com.norladex.three_d_secure.internal.cardinal.frictionless.FrictionlessResponse.Challenge.ChallengeV2Response
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.v1.ChallengeInteractor

internal class ChallengeHandler(
    private val cardinalPaymentOrchestrator: PaymentOrchestrator,
    private val v1ChallengeOrchestrator: ChallengeInteractor,
    private val eventListener: EventListener
) {
    fun startChallenge(
        challenge: FrictionlessResponse.Challenge,
        activity: Activity,
        onSuccess: () -> Unit,
        onError: (WrappedException) -> Unit,
        onCancel: () -> Unit
    ) {
        // The when is a statement over the two Challenge subtypes, so a Challenge matching neither
        // branch triggers no call and no event.
        when (challenge) {
            is ChallengeV1Response -> {
                v1ChallengeOrchestrator.authenticate(
                    challenge.response,
                    activity,
                    onSuccess,
                    onError,
                    onCancel
                )
                // The event is sent after authenticate returns, so it is skipped if authenticate
                // throws, and it comes after a callback if that callback runs before authenticate
                // returns.
                eventListener.onV1ChallengeStarted()
            }

            is ChallengeV2Response -> {
                cardinalPaymentOrchestrator.startChallenge(
                    challenge.response,
                    activity,
                    onSuccess,
                    onError,
                    onCancel
                )
                // Same order as the V1 branch: the event follows the startChallenge call.
                eventListener.onCardinalChallengeStarted()
            }
        }
    }

    companion object ChallengeHandlerFactory {
        fun create(
            cardinalPaymentOrchestrator: PaymentOrchestrator,
            networkClient: NetworkClient,
            sdkConfiguration: SdkConfiguration,
            eventListener: EventListener
        ): ChallengeHandler {
            return ChallengeHandler(
                cardinalPaymentOrchestrator,
                ChallengeInteractor.create(networkClient, sdkConfiguration),
                eventListener
            )
        }
    }
}
