/*
 * Runs the v1 redirect authentication for one session. The initial request is built from the
 * session's authenticatePaymentRequest and paymentFlow and then sent through
 * FrictionlessAuthenticationInteractor. An immediate success ends the flow, a challenge goes to
 * ChallengeInteractor with the activity, and an error ends the flow as a WrappedException. On
 * every success, error and cancel path the caller's callback runs first and the EventListener is
 * notified after it.
 */
package com.norladex.three_d_secure.internal.v1.redirect

import android.app.Activity
import com.google.gson.Gson
import com.norladex.three_d_secure.EventListener
import com.norladex.three_d_secure.internal.AuthenticationFlow
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.WrappedException
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.session.V1SessionDomain
import com.norladex.three_d_secure.internal.v1.ChallengeInteractor

internal class RedirectAuthenticator(
    val session: V1SessionDomain,
    private val v1FrictionlessAuthenticationRequestBuilder: ChallengeRequestBuilder,
    private val v1FrictionlessAuthenticationInteractor: FrictionlessAuthenticationInteractor,
    private val v1ChallengeOrchestrator: ChallengeInteractor,
    private val eventListener: EventListener,
) : AuthenticationFlow {

    override fun authenticate(
        activity: Activity,
        onSuccess: () -> Unit,
        onError: (WrappedException) -> Unit,
        onCancel: () -> Unit,
    ) {
        // The request is built when authenticate is called, so each call obtains a new
        // ConversationId and sends a new request.
        v1FrictionlessAuthenticationInteractor.interact(
            v1FrictionlessAuthenticationRequestBuilder.buildRequest(
                request = session.authenticatePaymentRequest,
                paymentFlow = session.paymentFlow
            ),
            {
                onSuccess()
                eventListener.onSuccess()
            },
            { challengeResponse ->
                v1ChallengeOrchestrator.authenticate(
                    challengeResponse = challengeResponse.challengeResponse,
                    activity = activity,
                    onSuccess = {
                        onSuccess()
                        eventListener.onSuccess()
                    },
                    onError = {
                        onError(it)
                        eventListener.onError()
                    },
                    onCancel = {
                        onCancel()
                        eventListener.onCancel()
                    },
                )
                // This is reported after authenticate has been called, not before, so any callback
                // that authenticate fires synchronously reaches the listener ahead of
                // onChallengeStarted.
                eventListener.onChallengeStarted()
            },
            { error ->
                onError(WrappedException(error))
                // The SdkException from the interactor is wrapped so that AuthenticationFlow
                // callers only ever receive WrappedException. Errors from the challenge stage pass
                // through unchanged.
                eventListener.onError()
            }
        )
    }

    companion object Factory {
        /**
         * The same NetworkClient serves both the initial request and ChallengeInteractor. The same
         * Gson serializes the request body and parses the challenge response.
         */
        fun create(
            session: V1SessionDomain,
            networkClient: NetworkClient,
            gson: Gson,
            sdkConfiguration: SdkConfiguration,
            eventListener: EventListener,
        ): RedirectAuthenticator = RedirectAuthenticator(
            session = session,
            v1FrictionlessAuthenticationRequestBuilder = ChallengeRequestBuilder.create(gson),
            v1FrictionlessAuthenticationInteractor = FrictionlessAuthenticationInteractor.create(networkClient, gson),
            v1ChallengeOrchestrator = ChallengeInteractor.create(networkClient, sdkConfiguration),
            eventListener = eventListener,
        )
    }
}
