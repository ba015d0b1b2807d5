/*
 * Runs the Adyen 3DS2 steps for a payment. A fingerprint step yields a frictionless result plus an
 * open Transaction, and an optional challenge on that transaction sends its outcome to the
 * backend. Fingerprinting runs on the background executor, and its callbacks are reposted to the
 * callback executor; create() wires these to a single background thread and the main thread. The
 * challenge path calls the SDK on the caller's thread and forwards results without an executor
 * hop. closeTransaction() hands a transaction back to the client to be closed.
 */
package com.norladex.three_d_secure.internal.adyen

import android.app.Activity
import android.content.Context
import com.adyen.threeds2.Transaction
import com.google.gson.Gson
import com.norladex.three_d_secure.internal.MainThreadExecutor
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.WrappedException
import com.norladex.three_d_secure.internal.adyen.challenge.AdyenChallengeResponseDomain
import com.norladex.three_d_secure.internal.adyen.challenge.AdyenChallengedAuthenticationRequest
import com.norladex.three_d_secure.internal.adyen.frictionless.AdyenAuthDomain
import com.norladex.three_d_secure.internal.authentication.challenge.TypedChallengeAuthenticator
import com.norladex.three_d_secure.internal.network.NetworkClient
import java.util.concurrent.Executor
import java.util.concurrent.Executors

internal class AdyenFlowHandler (
    private val sdkWrapper: AdyenThreeDsClient,
    private val backgroundExecutor: Executor,
    private val callbackExecutor: Executor,
    private val v2ChallengeAuthInteractor: TypedChallengeAuthenticator<AdyenChallengedAuthenticationRequest>,
) {
    /**
     * Delegates straight to the SDK client; the transaction may be null.
     */
    fun closeTransaction(transaction: Transaction?) {
        sdkWrapper.closeTransaction(transaction)
    }

    /**
     * The Transaction given to onSuccess is the one to pass later to challenge() and
     * closeTransaction().
     */
    fun authenticateFrictionless(
        directoryServerId: String,
        directoryServerPublicKey: String,
        directoryServerRootCertificates: String?,
        specificationVersion: String,
        onSuccess: (AdyenAuthDomain, Transaction) -> Unit,
        onError: (AdyenException) -> Unit,
    ) {
        // The SDK call runs off the calling thread. Both callbacks are reposted, so the caller's
        // lambdas run on callbackExecutor, which is the main thread when the handler is built by
        // create().
        backgroundExecutor.execute {
            sdkWrapper.startFingerprint(
                directoryServerId,
                directoryServerPublicKey,
                directoryServerRootCertificates,
                specificationVersion,
                onSuccess = { frictionlessAuthentication, transaction ->
                    callbackExecutor.execute { onSuccess(frictionlessAuthentication, transaction) }
                }, onError = { exception -> callbackExecutor.execute { onError(exception) } },
            )
        }
    }

    /**
     * doChallenge is invoked on the calling thread with the given Activity; no executor is
     * involved.
     */
    fun challenge(challengeResponse: AdyenChallengeResponseDomain, contentType: String, transaction: Transaction, activity: Activity, onSuccess: () -> Unit, onError: (WrappedException) -> Unit, onCancel: () -> Unit) {
        sdkWrapper.doChallenge(
            activity,
            challengeResponse,
            transaction,
            onSuccess = { transactionStatus ->
                val challengeAuthenticatedRequest = AdyenChallengedAuthenticationRequest(transactionStatus, contentType)
                v2ChallengeAuthInteractor.authenticate(
                    challengeResponse.challengeAuthenticateRequest,
                    challengeAuthenticatedRequest,
                    onSuccess,
                    onError = { error -> onError(WrappedException(error)) }
                )
            },
            onError = { error -> onError(WrappedException(error)) },
            onCancel = onCancel
        )
    }

    companion object {
        fun create(
            appContext: Context,
            sdkConfiguration: SdkConfiguration,
            gson: Gson,
            networkClient: NetworkClient,
        ): AdyenFlowHandler {
            val sdkWrapper = AdyenThreeDsClient.create(appContext, sdkConfiguration, gson)
            // The single-thread executor runs fingerprint requests one at a time, in the order
            // they are submitted.
            return AdyenFlowHandler(
                sdkWrapper,
                backgroundExecutor = Executors.newSingleThreadExecutor(),
                callbackExecutor = MainThreadExecutor(),
                v2ChallengeAuthInteractor = TypedChallengeAuthenticator.createAdyenAuthenticator(networkClient, gson),
            )
        }
    }
}
