/*
 * Runs one card authentication. The Cardinal SDK is initialised with the session JWT, and the
 * consumer session id it returns becomes the reference id of a frictionless request. If that
 * request answers with a challenge, the challenge handler drives it in the given activity. Every
 * end state, whether success, error or cancel, first clears the SDK session, then calls the
 * caller's callback, then reports an event to the EventListener. The PaymentOrchestrator built in
 * create is also given to the ChallengeHandler, so both work on the same SDK wrapper.
 */
package com.norladex.three_d_secure.internal.cardinal

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.norladex.three_d_secure.EventListener
import com.norladex.three_d_secure.internal.AuthenticationFlow
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.WrappedException
import com.norladex.three_d_secure.internal.cardinal.challenge.ChallengeHandler
import com.norladex.three_d_secure.internal.cardinal.frictionless.FrictionlessClient
import com.norladex.three_d_secure.internal.cardinal.frictionless.FrictionlessRequestBuilder
import com.norladex.three_d_secure.internal.cardinal.frictionless.FrictionlessResponse
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.session.CardinalSessionDomain

/**
 * session must hold both the JWT used for initialisation and the payment request used for the
 * frictionless call before authenticate runs; both are read only when their step is reached.
 */
internal class CardinalAuthenticator(
    val session: CardinalSessionDomain,
    private val paymentOrchestrator: PaymentOrchestrator,
    private val challengeOrchestrator: ChallengeHandler,
    private val frictionlessAuthenticationInteractor: FrictionlessClient,
    private val frictionlessRequestBuilder: FrictionlessRequestBuilder,
    private val eventListener: EventListener
) : AuthenticationFlow {

    companion object {
        /**
         * Builds one PaymentOrchestrator first and passes that same instance to both the
         * authenticator and ChallengeHandler.create. networkClient is shared by the orchestrator,
         * the challenge handler and the frictionless client, and gson by the orchestrator, the
         * frictionless client and the request builder.
         */
        fun create(
            appContext: Context,
            sdkConfiguration: SdkConfiguration,
            session: CardinalSessionDomain,
            networkClient: NetworkClient,
            gson: Gson,
            eventListener: EventListener
        ) =
            PaymentOrchestrator.create(
                appContext = appContext,
                sdkConfiguration = sdkConfiguration,
                networkClient = networkClient,
                gson = gson
            ).let { paymentOrchestrator ->
                CardinalAuthenticator(
                    session = session,
                    paymentOrchestrator = paymentOrchestrator,
                    challengeOrchestrator = ChallengeHandler.create(
                        cardinalPaymentOrchestrator = paymentOrchestrator,
                        networkClient = networkClient,
                        sdkConfiguration = sdkConfiguration,
                        eventListener = eventListener
                    ),
                    frictionlessAuthenticationInteractor = FrictionlessClient.create(
                        networkClient = networkClient,
                        gson = gson
                    ),
                    frictionlessRequestBuilder = FrictionlessRequestBuilder.create(gson),
                    eventListener = eventListener
                )
            }
    }

    /**
     * Nothing is returned here; outcomes arrive only through the three callbacks. onCancel can
     * only be reached from a challenge, because it is never passed to the initialisation or
     * frictionless steps.
     */
    override fun authenticate(
        activity: Activity,
        onSuccess: () -> Unit,
        onError: (WrappedException) -> Unit,
        onCancel: () -> Unit
    ) {
        // If initialisation fails, no frictionless request is sent. The session is still cleared,
        // the CardinalException is wrapped for the caller, and the listener is told of a V2
        // failure.
        paymentOrchestrator.initialiseCardinal(
            jwt = session.jwt,
            onSuccess = { consumerSessionId ->
                runFrictionlessFlow(
                    activity = activity,
                    referenceId = consumerSessionId,
                    onSuccess = onSuccess,
                    onError = onError,
                    onCancel = onCancel
                )
            },
            onError = { exception ->
                paymentOrchestrator.clearSession()
                onError(WrappedException(exception))
                eventListener.onV2AuthenticationFailed()
            }
        )
    }

    /**
     * referenceId is the consumer session id from initialisation; it goes into the request built
     * from the session's payment request.
     */
    private fun runFrictionlessFlow(
        activity: Activity,
        referenceId: String,
        onSuccess: () -> Unit,
        onError: (WrappedException) -> Unit,
        onCancel: () -> Unit
    ) {
        // Frictionless success ends the flow at once as a V2 success. A challenge hands over to
        // challengeOrchestrator, and session cleanup waits until the challenge ends. Errors from
        // the challenge already arrive as WrappedException and are passed on as they are, while
        // errors here are wrapped first.
        frictionlessAuthenticationInteractor.execute(
            networkRequest = frictionlessRequestBuilder.buildRequest(
                request = session.authenticatePaymentRequest,
                referenceId = referenceId
            ),
            onSuccess = {
                paymentOrchestrator.clearSession()
                onSuccess()
                eventListener.onV2AuthenticationSucceeded()
            },
            onChallenge = { challenge ->
                challengeOrchestrator.startChallenge(
                    challenge = challenge,
                    activity = activity,
                    onSuccess = {
                        paymentOrchestrator.clearSession()
                        onSuccess()
                        dispatchSuccessOutcome(challenge)
                    },
                    onError = { exception ->
                        paymentOrchestrator.clearSession()
                        onError(exception)
                        dispatchErrorOutcome(challenge)
                    },
                    onCancel = {
                        paymentOrchestrator.clearSession()
                        onCancel()
                        dispatchCancelOutcome(challenge)
                    }
                )
            },
            onError = { exception ->
                paymentOrchestrator.clearSession()
                onError(WrappedException(exception))
                eventListener.onV2AuthenticationFailed()
            }
        )
    }

    /**
     * Challenge outcomes report the version carried by the challenge, unlike the frictionless
     * paths above, which always report V2. For example, a ChallengeV1Response that succeeds fires
     * onV1AuthenticationSucceeded.
     */
    private fun dispatchSuccessOutcome(challenge: FrictionlessResponse.Challenge) = when (challenge) {
        is FrictionlessResponse.Challenge.ChallengeV2Response -> {
            eventListener.onV2AuthenticationSucceeded()
        }

        is FrictionlessResponse.Challenge.ChallengeV1Response -> {
            eventListener.onV1AuthenticationSucceeded()
        }
    }

    /**
     * Same version split as the success dispatch, for a challenge that ended in error.
     */
    private fun dispatchErrorOutcome(challenge: FrictionlessResponse.Challenge) = when (challenge) {
        is FrictionlessResponse.Challenge.ChallengeV2Response -> {
            eventListener.onV2AuthenticationFailed()
        }

        is FrictionlessResponse.Challenge.ChallengeV1Response -> {
            eventListener.onV1AuthenticationFailed()
        }
    }

    /**
     * Same version split, for a challenge the user cancelled.
     */
    private fun dispatchCancelOutcome(challenge: FrictionlessResponse.Challenge) = when (challenge) {
        is FrictionlessResponse.Challenge.ChallengeV2Response -> {
            eventListener.onV2AuthenticationCancelled()
        }

        is FrictionlessResponse.Challenge.ChallengeV1Response -> {
            eventListener.onV1AuthenticationCancelled()
        }
    }

}
