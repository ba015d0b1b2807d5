/*
 * Runs a 3-D Secure authentication through Adyen for one session: a frictionless attempt first,
 * then the backend's answer decides between success, error and a challenge. The Factory builds the
 * flow handler, challenge router, challenge client and request builder from one network client,
 * Gson instance and configuration. authenticate starts the frictionless step from session data and
 * passes its result and Transaction to runFrictionlessFlow, which posts a request and hands any
 * challenge answer to the router. In the paths shown, the transaction is closed before the
 * caller's callback, and the event listener is told after the caller.
 */
package com.norladex.three_d_secure.internal.adyen

import android.app.Activity
import android.content.Context
import com.adyen.threeds2.Transaction
import com.google.gson.Gson
import com.norladex.three_d_secure.EventListener
import com.norladex.three_d_secure.internal.AuthenticationFlow
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.WrappedException
import com.norladex.three_d_secure.internal.adyen.challenge.ChallengeRouter
import com.norladex.three_d_secure.internal.adyen.frictionless.AdyenAuthDomain
import com.norladex.three_d_secure.internal.adyen.frictionless.ChallengeClient
import com.norladex.three_d_secure.internal.adyen.frictionless.ChallengeRequestBuilder
import com.norladex.three_d_secure.internal.adyen.frictionless.FrictionlessResult
import com.norladex.three_d_secure.internal.adyen.frictionless.ThreeDsV2RequestMapper
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.session.AdyenV1SessionDomain

/**
 * Holds the session plus the collaborators that drive each stage, so one instance serves the whole
 * authentication of that session.
 */
internal class AdyenThreeDsAuthenticator(
    val session: AdyenV1SessionDomain,
    private val paymentOrchestrator: AdyenFlowHandler,
    private val challengeOrchestrator: ChallengeRouter,
    private val interactor: ChallengeClient,
    private val requestBuilder: ChallengeRequestBuilder,
    private val eventListener: EventListener
) : AuthenticationFlow {

    /**
     * Wires the collaborators so the challenge router and this class share the same
     * AdyenFlowHandler instance, letting the router work on transactions that handler opened.
     */
    companion object Factory {

        fun create(
            appContext: Context,
            session: AdyenV1SessionDomain,
            sdkConfiguration: SdkConfiguration,
            networkClient: NetworkClient,
            gson: Gson,
            eventListener: EventListener
        ): AdyenThreeDsAuthenticator {
            val paymentOrchestrator = AdyenFlowHandler.create(
                appContext,
                sdkConfiguration,
                gson,
                networkClient
            )
            // paymentOrchestrator is passed in here, so it must be created before the router.
            val challengeOrchestrator = ChallengeRouter.create(
                paymentOrchestrator,
                networkClient,
                sdkConfiguration,
                eventListener
            )
            val interactor = ChallengeClient.create(
                networkClient,
                gson
            )
            val requestBuilder = ChallengeRequestBuilder.create(
                gson,
                ThreeDsV2RequestMapper()
            )

            return AdyenThreeDsAuthenticator(
                session,
                paymentOrchestrator,
                challengeOrchestrator,
                interactor,
                requestBuilder,
                eventListener
            )
        }
    }

    /**
     * Callers get exactly one of onSuccess, onError or onCancel per path shown; each is wrapped so
     * the frictionless transaction is closed first.
     */
    override fun authenticate(
        activity: Activity,
        onSuccess: () -> Unit,
        onError: (WrappedException) -> Unit,
        onCancel: () -> Unit
    ) {
        // The directory server id, its public key and the specification version all come from the
        // session. The success lambda receives both the frictionless result and the Transaction
        // that must later be closed.
        paymentOrchestrator.authenticateFrictionless(
            session.directoryServerId,
            session.directoryServerPublicKey,
            null,
            session.specificationVersion,
            { frictionlessAuthentication, transaction ->
                runFrictionlessFlow(
                    activity,
                    frictionlessAuthentication,
                    transaction,
                    onSuccess = {
                        processTransaction(transaction)
                        onSuccess()
                    },
                    onError = {
                        processTransaction(transaction)
                        onError(it)
                    },
                    onCancel = {
                        processTransaction(transaction)
                        onCancel()
                    }
                )
            },
            { exception ->
                // When this fails, no Transaction object is generated
                processTransaction(null)
                // The caller hears of the failure before the listener's generic onError event.
                onError(WrappedException(exception))
                eventListener.onError()
            }
        )
    }

    /**
     * Sends the frictionless result to the backend. On completion the caller succeeds and the
     * listener gets onFinished. A challenge answer is handed to onChallenge. An interactor error
     * is reported to the caller as an error wrapping its argument.
     */
    private fun runFrictionlessFlow(
        activity: Activity,
        frictionlessAuthResult: AdyenAuthDomain,
        transaction: Transaction,
        onSuccess: () -> Unit,
        onError: (WrappedException) -> Unit,
        onCancel: () -> Unit
    ) {

        // Built before the request is sent so the interactor can call it. On each outcome the
        // caller's callback runs first and the version-specific listener event second.
        val onChallenge: (FrictionlessResult.Challenge) -> Unit = { challenge ->
            challengeOrchestrator.handleChallenge(
                challenge,
                session.paymentFlow.contentType,
                transaction,
                activity,
                onSuccess = {
                    onSuccess()
                    notifyChallengeComplete(challenge)
                },
                onError = {
                    onError(it)
                    notifyChallengeFailed(challenge)
                },
                onCancel = {
                    onCancel()
                    notifyChallengeAborted(challenge)
                }
            )
        }

        // The request targets the session's authenticate URL and uses the session's content type,
        // the same content type later handed to the challenge router.
        interactor.execute(
            requestBuilder.buildRequest(
                session.authenticatePaymentRequest.url,
                frictionlessAuthResult,
                session.paymentFlow.contentType
            ),
            onSuccess = {
                onSuccess()
                eventListener.onFinished()
            },
            onChallenge = onChallenge,
            onError = {
                onError(WrappedException(it))
                eventListener.onError()
            }
        )
    }

    /**
     * Accepts null for the case where the frictionless step failed before any Transaction existed;
     * closing is delegated to the flow handler.
     */
    private fun processTransaction(transaction: Transaction?) {
        paymentOrchestrator.closeTransaction(transaction)
    }

    /**
     * Picks the listener event by challenge version: V1 and V2 each have their own completion
     * event.
     */
    private fun notifyChallengeComplete(challenge: FrictionlessResult.Challenge) {
        when (challenge) {
            is FrictionlessResult.Challenge.V1Challenge -> eventListener.onV1ChallengeComplete()
            is FrictionlessResult.Challenge.V2Challenge -> eventListener.onV2ChallengeComplete()
        }
    }

    /**
     * Only V1 has a dedicated failure event; a failed V2 challenge is reported through the
     * listener's generic onError.
     */
    private fun notifyChallengeFailed(challenge: FrictionlessResult.Challenge) {
        when (challenge) {
            is FrictionlessResult.Challenge.V1Challenge -> eventListener.onV1ChallengeFailed()
            is FrictionlessResult.Challenge.V2Challenge -> eventListener.onError()
        }
    }

    /**
     * A V1 abort has its own event, while an aborted V2 challenge is reported to the listener as
     * onFinished, the same event a frictionless success sends.
     */
    private fun notifyChallengeAborted(challenge: FrictionlessResult.Challenge) {
        when (challenge) {
            is FrictionlessResult.Challenge.V1Challenge -> eventListener.onV1ChallengeAborted()
            is FrictionlessResult.Challenge.V2Challenge -> eventListener.onFinished()
        }
    }
}
