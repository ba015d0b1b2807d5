/*
 * Drives the Adyen 3-D Secure 2 SDK through one authentication. It initialises the shared
 * ThreeDS2Service with directory server settings and UI customisation, then creates a transaction
 * whose authentication request parameters are converted for the caller. It then runs the challenge
 * on that transaction and finally closes it. Results reach the caller only through callbacks, and
 * each caught SDK exception becomes an AdyenException with a fixed message. The Transaction handed
 * to startFingerprint's onSuccess must be kept and passed to doChallenge and closeTransaction.
 * Because the service is one shared instance, closeTransaction's cleanup releases it between runs.
 */
package com.norladex.three_d_secure.internal.adyen

import android.app.Activity
import android.content.Context
import com.adyen.threeds2.ChallengeStatusReceiver
import com.adyen.threeds2.CompletionEvent
import com.adyen.threeds2.ProtocolErrorEvent
import com.adyen.threeds2.RuntimeErrorEvent
import com.adyen.threeds2.ThreeDS2Service
import com.adyen.threeds2.Transaction
import com.adyen.threeds2.customization.UiCustomization
import com.adyen.threeds2.exception.InvalidInputException
import com.adyen.threeds2.exception.SDKAlreadyInitializedException
import com.adyen.threeds2.exception.SDKNotInitializedException
import com.adyen.threeds2.exception.SDKRuntimeException
import com.adyen.threeds2.parameters.ConfigParameters
import com.google.gson.Gson
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.adyen.challenge.AdyenChallengeResponseDomain
import com.norladex.three_d_secure.internal.adyen.challenge.ChallengeParametersMapper
import com.norladex.three_d_secure.internal.adyen.challenge.EmbeddedAppUrlProvider
import com.norladex.three_d_secure.internal.adyen.frictionless.AdyenAuthDomain
import com.norladex.three_d_secure.internal.adyen.frictionless.AppInfoConverter
import com.norladex.three_d_secure.internal.adyen.uicustomisation.NullableUiCustomisationMapper
import com.norladex.three_d_secure.internal.utils.exhaustive

internal class AdyenThreeDsClient(
    private val appContext: Context,
    private val adyen: ThreeDS2Service,
    private val sdkConfiguration: SdkConfiguration,
    private val configurationParamsProvider: AdyenConfigFactory,
    private val authenticationRequestParamsMapper: AppInfoConverter,
    private val challengeParametersMapper: ChallengeParametersMapper,
    private val a3DSRequestUrlProvider: EmbeddedAppUrlProvider,
    private val uiCustomisationProvider: NullableUiCustomisationMapper
) {

    /**
     * Runs initialisation first and creates a transaction only when it succeeds; an initialisation
     * failure goes straight to onError with its message, and no transaction is created.
     */
    fun startFingerprint(
        directoryServerId: String,
        directoryServerPublicKey: String,
        directoryServerRootCertificates: String?,
        specificationVersion: String,
        onSuccess: (AdyenAuthDomain, Transaction) -> Unit,
        onError: (AdyenException) -> Unit
    ) {
        when (val result = initialise(directoryServerId, directoryServerPublicKey, directoryServerRootCertificates)) {
            is InitialisationResult.Success -> createTransaction(specificationVersion, onSuccess, onError)
            is InitialisationResult.Error -> onError(AdyenException(result.message))
        }.exhaustive
    }

    fun doChallenge(
        activity: Activity,
        challengeResponse: AdyenChallengeResponseDomain,
        transaction: Transaction,
        onSuccess: (String) -> Unit,
        onError: (AdyenException) -> Unit,
        onCancel: () -> Unit
    ) {
        // The challenge parameters combine the server's challenge response with this app's
        // embedded URL. The final argument 5 is the timeout given to the SDK, after which timedout
        // is called instead of completed.
        transaction.doChallenge(
            activity,
            challengeParametersMapper.buildParameters(challengeResponse, a3DSRequestUrlProvider.getEmbeddedAppUrl()),
            object : ChallengeStatusReceiver {
                override fun cancelled() {
                    onCancel()
                }

                override fun completed(completionEvent: CompletionEvent) {
                    // Hands the SDK's transaction status string to the caller unchanged, so
                    // interpreting it is left to onSuccess.
                    onSuccess(completionEvent.transactionStatus)
                }

                override fun protocolError(protocolErrorEvent: ProtocolErrorEvent) {
                    // The event details are dropped here and in runtimeError, so callers see only
                    // a fixed message for each kind of failure.
                    onError(AdyenException("Protocol error."))
                }

                override fun runtimeError(runtimeErrorEvent: RuntimeErrorEvent) {
                    onError(AdyenException("Adyen internal error."))
                }

                override fun timedout() {
                    onError(AdyenException("The user didn't submit the challenge within the given time."))
                }
            },
            5
        )
    }

    /**
     * Accepts null so it can run after a failure that happened before any transaction existed;
     * cleanup releases the shared service so that a later startFingerprint can initialise it
     * again.
     */
    fun closeTransaction(transaction: Transaction?) {
        try {
            transaction?.close()
            adyen.cleanup(appContext)
        } catch (e: SDKNotInitializedException) {
            // Nothing to clean up when the SDK was never initialised
        }
    }

    /**
     * Builds the configuration from the directory server values and maps the configured UI
     * customisation before initialising. The three caught SDK exceptions become an Error with a
     * fixed message, while any other exception propagates to startFingerprint's caller.
     */
    private fun initialise(
        directoryServerId: String,
        directoryServerPublicKey: String,
        directoryServerRootCertificates: String?
    ): InitialisationResult {
        return try {
            val parameters: ConfigParameters = configurationParamsProvider.createConfigParameters(
                directoryServerId,
                directoryServerPublicKey,
                directoryServerRootCertificates
            )
            val customization: UiCustomization = uiCustomisationProvider.map(sdkConfiguration.uiCustomisation)
            adyen.initialize(appContext, parameters, null, customization)
            InitialisationResult.Success
        } catch (e: InvalidInputException) {
            InitialisationResult.Error("Error initialising Adyen SDK: Invalid input params.")
        } catch (e: SDKAlreadyInitializedException) {
            InitialisationResult.Error("Error initialising Adyen SDK: Already initialized.")
        } catch (e: SDKRuntimeException) {
            InitialisationResult.Error("Error initialising Adyen SDK: Internal error.")
        }
    }

    private fun createTransaction(
        specificationVersion: String,
        onSuccess: (AdyenAuthDomain, Transaction) -> Unit,
        onError: (AdyenException) -> Unit
    ) {
        try {
            val transaction = adyen.createTransaction(null, specificationVersion)
            // The SDK's authentication request parameters go through the Gson-backed converter and
            // are returned alongside the transaction, which the caller needs for the challenge and
            // for closing.
            val authRequestParams = authenticationRequestParamsMapper.convert(transaction.authenticationRequestParameters)
            onSuccess(authRequestParams, transaction)
        } catch (e: InvalidInputException) {
            onError(AdyenException("Error performing Adyen fingerprint: Invalid input params."))
        } catch (e: SDKNotInitializedException) {
            onError(AdyenException("Error performing Adyen fingerprint: SDK not initialized."))
        } catch (e: SDKRuntimeException) {
            onError(AdyenException("Error performing Adyen fingerprint: Internal error."))
        }
    }

    /**
     * Lets initialise report failure as a value that carries the message, so startFingerprint can
     * route it to onError without its own try block.
     */
    private sealed class InitialisationResult {
        object Success : InitialisationResult()

        data class Error(val message: String) : InitialisationResult()
    }

    companion object {
        /**
         * Wires the SDK's single INSTANCE with default collaborators, several of which take the
         * application context, and shares the given Gson with the parameter converter.
         */
        fun create(appContext: Context, sdkConfiguration: SdkConfiguration, gson: Gson): AdyenThreeDsClient {
            return AdyenThreeDsClient(
                appContext = appContext,
                adyen = ThreeDS2Service.INSTANCE,
                sdkConfiguration = sdkConfiguration,
                configurationParamsProvider = AdyenConfigFactory.create(),
                authenticationRequestParamsMapper = AppInfoConverter(gson),
                challengeParametersMapper = ChallengeParametersMapper(),
                a3DSRequestUrlProvider = EmbeddedAppUrlProvider.create(appContext),
                uiCustomisationProvider = NullableUiCustomisationMapper.create(appContext)
            )
        }
    }
}
