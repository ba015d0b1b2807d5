/*
 * Wraps the Cardinal SDK. initialise configures the SDK and starts a session from a JWT, and
 * startChallenge continues a challenge for a transaction and classifies the SDK's validation
 * result. Every result is handed to callbackExecutor instead of being called directly from the SDK
 * callback. SDK failures reach callers only as a CardinalException with a fixed message.
 * PaymentOrchestrator calls all three public methods.
 */
package com.norladex.three_d_secure.internal.cardinal

import android.app.Activity
import android.content.Context
import com.solretix.cardinalmobilesdk.Cardinal
import com.solretix.cardinalmobilesdk.models.ValidateResponse
import com.solretix.cardinalmobilesdk.services.CardinalInitService
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.MainThreadExecutor
import com.norladex.three_d_secure.internal.cardinal.challenge.ChallengeResult
import com.norladex.three_d_secure.internal.cardinal.challenge.ValidateResponseMapper
import com.norladex.three_d_secure.internal.utils.exhaustive
import java.util.concurrent.Executor

internal class CardinalSdkWrapper(
    private val appContext: Context,
    private val cardinal: Cardinal,
    private val configurationParamsProvider: CardinalConfigurator,
    private val callbackExecutor: Executor,
    private val challengeResponseValidator: ValidateResponseMapper,
) {

    companion object {
        fun create(
            appContext: Context,
            sdkConfiguration: SdkConfiguration
        ) =
            CardinalSdkWrapper(
                appContext = appContext,
                cardinal = Cardinal.getInstance(),
                configurationParamsProvider = CardinalConfigurator.create(
                    context = appContext,
                    sdkConfiguration = sdkConfiguration
                ),
                callbackExecutor = MainThreadExecutor(),
                challengeResponseValidator = ValidateResponseMapper()
            )
    }

    /**
     * Goes through Cardinal.getInstance() instead of the injected cardinal, so it acts on whatever that call
     * returns even when a different instance was injected.
     */
    fun cleanup() {
        Cardinal.getInstance().cleanup()
    }

    /**
     * configure runs before init on every call, so each init uses a freshly built
     * CardinalConfigurationParameters. Success yields the consumer session id. Any onValidated
     * callback during init is treated as a failure, whatever the ValidateResponse holds, and
     * onError receives only a fixed-message CardinalException.
     */
    fun initialise(
        jwt: String,
        onSuccess: (String) -> Unit,
        onError: (CardinalException) -> Unit
    ) {
        cardinal.configure(appContext, configurationParamsProvider.createCardinalConfig())
        cardinal.init(
            jwt,
            object : CardinalInitService {
                override fun onSetupCompleted(consumerSessionId: String) {
                    callbackExecutor.execute {
                        onSuccess(consumerSessionId)
                    }
                }

                override fun onValidated(
                    validateResponse: ValidateResponse,
                    serverJwt: String?
                ) {
                    callbackExecutor.execute {
                        onError(CardinalException("Error initialising Cardinal SDK"))
                    }
                }
            }
        )
    }

    /**
     * The SDK's validateResponse and serverJwt are classified by ValidateResponseMapper into three
     * outcomes. Only Success carries a value onward, the server JWT. Failure and cancel pass on
     * none of the SDK's data.
     */
    fun startChallenge(
        transactionId: String,
        payload: String,
        activity: Activity,
        onSuccess: (String) -> Unit,
        onError: (CardinalException) -> Unit,
        onCancel: () -> Unit
    ) {
        cardinal.cca_continue(
            transactionId,
            payload,
            activity
        ) { context, validateResponse, serverJwt ->
            when (val validationResult =
                challengeResponseValidator.mapValidateResponse(
                    validateResponse = validateResponse,
                    serverJwt = serverJwt
                )) {
                is ChallengeResult.Success -> callbackExecutor.execute {
                    onSuccess(validationResult.serverJwt)
                }
                is ChallengeResult.FailureResult -> callbackExecutor.execute {
                    onError(CardinalException("Error performing Cardinal challenge"))
                }
                is ChallengeResult.CancelResult -> callbackExecutor.execute {
                    onCancel()
                }
            }.exhaustive
        }
    }

}
