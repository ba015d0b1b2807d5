/*
 * Runs a 3-D Secure authentication as a chain of asynchronous callbacks. A first request to the
 * session's authenticate-payment URL can end the flow, fail it, or return directory-server data.
 * That data drives a frictionless step on the flow handler, which produces an authentication
 * payload and a Transaction. The payload is then posted to the returned authentication URL, whose
 * answer is a success, an error or a challenge that goes to the challenge router. Each terminal
 * branch here calls one of the caller's callbacks, reports one EventListener event and closes the
 * transaction through the flow handler.
 */
package com.norladex.three_d_secure.internal.adyen

import android.app.Activity
import android.content.Context
import com.adyen.threeds2.Transaction
import com.google.gson.Gson
import com.norladex.three_d_secure.EventListener
import com.norladex.three_d_secure.internal.AuthenticationFlow
import com.norladex.three_d_secure.internal.ConfigurationException
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.WrappedException
import com.norladex.three_d_secure.internal.adyen.challenge.ChallengeRouter
import com.norladex.three_d_secure.internal.adyen.frictionless.AdyenAuthDomain
import com.norladex.three_d_secure.internal.adyen.frictionless.AdyenAuthWithoutFingerprintDomain
import com.norladex.three_d_secure.internal.adyen.frictionless.ChallengeClient
import com.norladex.three_d_secure.internal.adyen.frictionless.ChallengeRequestBuilder
import com.norladex.three_d_secure.internal.adyen.frictionless.FrictionlessClient
import com.norladex.three_d_secure.internal.adyen.frictionless.FrictionlessRequestBuilder
import com.norladex.three_d_secure.internal.adyen.frictionless.FrictionlessResult
import com.norladex.three_d_secure.internal.adyen.frictionless.ThreeDsV1RequestMapper
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.session.AdyenV2SessionDomain

/**
 * Holds no mutable state. The session supplies the first request URL and the content type used for
 * every request. The Transaction exists only inside callback closures, from the frictionless step
 * until the flow ends.
 */
internal class AdyenAuthenticator(
    val session: AdyenV2SessionDomain,
    private val paymentOrchestrator: AdyenFlowHandler,
    private val challengeOrchestrator: ChallengeRouter,
    private val interactor: ChallengeClient,
    private val interactorWithoutFingerprint: FrictionlessClient,
    private val requestBuilder: ChallengeRequestBuilder,
    private val requestBuilderWithoutFingerprint: FrictionlessRequestBuilder,
    private val eventListener: EventListener,
) : AuthenticationFlow {

    /**
     * The activity is used only if a challenge has to be shown. onCancel can be reached only
     * through the challenge branch.
     */
    override fun authenticate(
        activity: Activity,
        onSuccess: () -> Unit,
        onError: (WrappedException) -> Unit,
        onCancel: () -> Unit,
    ) {
        // The success and error branches close with a null transaction because no Transaction
        // exists yet at this stage. The caller's callback runs before the close and the event.
        authenticateWithoutFingerprint(
            onSuccess = {
                onSuccess()
                disposeTransaction(transaction = null)
                eventListener.onAuthenticationSuccess()
            },
            onUnprocessed = { domain ->
                startFrictionless(domain, activity, onSuccess, onError, onCancel)
            },
            onError = { domain ->
                onError(WrappedException(domain))
                disposeTransaction(transaction = null)
                eventListener.onAuthenticationFailure()
            },
        )
    }

    /**
     * All closing goes through the flow handler, with null passed when the flow ended before a
     * transaction was handed out.
     */
    private fun disposeTransaction(transaction: Transaction?) {
        paymentOrchestrator.closeTransaction(transaction)
    }

    /**
     * Reports cancellation using the event for the challenge's protocol version. Returning the
     * when makes it an expression, so the compiler requires it to cover every Challenge subtype.
     */
    private fun notifyChallengeOutcome(challenge: FrictionlessResult.Challenge) {
        return when (challenge) {
            is FrictionlessResult.Challenge.V2Challenge -> eventListener.onAuthenticationCancelled()
            is FrictionlessResult.Challenge.V1Challenge -> eventListener.onV1AuthenticationCancelled()
        }
    }

    /**
     * Reports failure with the V2 or V1 event, picked by challenge type. This is used on the
     * challenge router's error path.
     */
    private fun notifyFrictionlessOutcome(challenge: FrictionlessResult.Challenge) {
        return when (challenge) {
            is FrictionlessResult.Challenge.V2Challenge -> eventListener.onAuthenticationFailure()
            is FrictionlessResult.Challenge.V1Challenge -> eventListener.onV1AuthenticationFailure()
        }
    }

    /**
     * Reports success with the V2 or V1 event, picked by challenge type. This is used when the
     * challenge router completes successfully.
     */
    private fun notifyFingerprintOutcome(challenge: FrictionlessResult.Challenge) {
        return when (challenge) {
            is FrictionlessResult.Challenge.V2Challenge -> eventListener.onAuthenticationSuccess()
            is FrictionlessResult.Challenge.V1Challenge -> eventListener.onV1AuthenticationSuccess()
        }
    }

    /**
     * Handles failure of the frictionless step, before any Transaction exists. Unlike the other
     * paths, it closes first and only then calls onError.
     */
    private fun failWith(onError: (WrappedException) -> Unit, exception: WrappedException) {
        disposeTransaction(transaction = null)
        onError(exception)
        eventListener.onAuthenticationFailure()
    }

    /**
     * Each wrapper passed to startChallenge first calls the caller's callback and then closes the
     * transaction the flow handler just produced, so the deeper paths never close it themselves.
     */
    private fun startFrictionless(
        domain: AdyenAuthWithoutFingerprintDomain,
        activity: Activity,
        onSuccess: () -> Unit,
        onError: (WrappedException) -> Unit,
        onCancel: () -> Unit,
    ) {
        // The directory-server id, public key, root certificates and specification version from
        // the first response feed the frictionless step. Its error is wrapped and sent to
        // failWith.
        paymentOrchestrator.authenticateFrictionless(
            directoryServerId = domain.directoryServerId,
            directoryServerPublicKey = domain.publicKey,
            directoryServerRootCertificates = domain.directoryServerRootCertificates,
            specificationVersion = domain.specificationVersion,
            onSuccess = { frictionlessAuthentication, transaction ->
                startChallenge(
                    activity,
                    frictionlessAuthentication,
                    domain.authenticationURL,
                    transaction,
                    onSuccess = {
                        onSuccess()
                        disposeTransaction(transaction)
                    },
                    onError = {
                        onError(it)
                        disposeTransaction(transaction)
                    },
                    onCancel = {
                        onCancel()
                        disposeTransaction(transaction)
                    },
                )
            },
            onError = { exception ->
                failWith(onError, WrappedException(exception))
            },
        )
    }

    /**
     * The callbacks received here already close the transaction, so this method adds only event
     * reporting.
     */
    private fun startChallenge(
        activity: Activity,
        frictionlessAuthentication: AdyenAuthDomain,
        url: String,
        transaction: Transaction,
        onSuccess: () -> Unit,
        onError: (WrappedException) -> Unit,
        onCancel: () -> Unit,
    ) {
        // Posts the frictionless payload to the URL from the first response. A direct success
        // always reports the V2 success event, whatever the protocol version. A challenge goes to
        // the router with the same activity and transaction, and its outcome picks the success,
        // failure or cancellation event for that version. A network error is wrapped and reported
        // as failure.
        interactor.execute(
            networkRequest = requestBuilder.buildRequest(
                url = url,
                requestData = frictionlessAuthentication,
                contentType = session.paymentFlow.contentType,
            ),
            onSuccess = {
                onSuccess()
                eventListener.onAuthenticationSuccess()
            },
            onChallenge = { challenge ->
                challengeOrchestrator.handleChallenge(
                    challenge,
                    session.paymentFlow.contentType,
                    transaction,
                    activity,
                    onSuccess = {
                        onSuccess()
                        notifyFingerprintOutcome(challenge)
                    },
                    onError = {
                        onError(it)
                        notifyFrictionlessOutcome(challenge)
                    },
                    onCancel = {
                        onCancel()
                        notifyChallengeOutcome(challenge)
                    },
                )
            },
            onError = {
                onError(WrappedException(it))
                eventListener.onAuthenticationFailure()
            },
        )
    }

    /**
     * Builds the request from the session URL and content type and forwards all three outcomes
     * unchanged. The ConfigurationException is wrapped by the caller, not here.
     */
    private fun authenticateWithoutFingerprint(
        onSuccess: () -> Unit,
        onUnprocessed: (AdyenAuthWithoutFingerprintDomain) -> Unit,
        onError: (ConfigurationException) -> Unit,
    ) {
        interactorWithoutFingerprint.execute(
            networkRequest = requestBuilderWithoutFingerprint.buildRequest(
                session.authenticatePaymentRequest.url,
                session.paymentFlow.contentType,
            ),
            onSuccess = {
                onSuccess()
            },
            onUnprocessed = { domain ->
                onUnprocessed(domain)
            },
            onError = { exception ->
                onError(exception)
            },
        )
    }

    companion object Factory {
        /**
         * Builds every collaborator from one NetworkClient and one Gson instance.
         */
        fun create(
            appContext: Context,
            session: AdyenV2SessionDomain,
            sdkConfiguration: SdkConfiguration,
            networkClient: NetworkClient,
            gson: Gson,
            eventListener: EventListener,
        ): AdyenAuthenticator {
            // This single AdyenFlowHandler is given both to the challenge router and to the
            // authenticator. The same object therefore runs the frictionless step and closes
            // transactions.
            val flowHandler = AdyenFlowHandler.create(
                appContext,
                sdkConfiguration,
                gson,
                networkClient,
            )

            val challengeOrchestrator = ChallengeRouter.create(
                flowHandler,
                networkClient,
                sdkConfiguration,
                eventListener,
            )

            // Both clients and both request builders share the same Gson. Only the challenge
            // request builder also receives a ThreeDsV1RequestMapper.
            return AdyenAuthenticator(
                session = session,
                paymentOrchestrator = flowHandler,
                challengeOrchestrator = challengeOrchestrator,
                interactor = ChallengeClient.create(networkClient, gson),
                interactorWithoutFingerprint = FrictionlessClient.create(networkClient, gson),
                requestBuilder = ChallengeRequestBuilder.create(gson, ThreeDsV1RequestMapper()),
                requestBuilderWithoutFingerprint = FrictionlessRequestBuilder.create(gson),
                eventListener = eventListener,
            )
        }
    }
}
