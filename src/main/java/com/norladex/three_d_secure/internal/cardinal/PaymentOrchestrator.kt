/*
 * Sits between CardinalAuthenticator and the SDK wrapper. Initialisation and cleanup pass straight
 * through to CardinalSdkWrapper. startChallenge chains the SDK challenge with a second
 * authentication call. A challenge counts as successful only when both steps succeed: the SDK
 * returns a server JWT, and v2ChallengeAuthInteractor then accepts a request carrying that JWT.
 */
package com.norladex.three_d_secure.internal.cardinal

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.WrappedException
import com.norladex.three_d_secure.internal.authentication.challenge.TypedChallengeAuthenticator
import com.norladex.three_d_secure.internal.cardinal.challenge.ChallengeAuthRequest
import com.norladex.three_d_secure.internal.cardinal.challenge.ChallengeResponse
import com.norladex.three_d_secure.internal.network.NetworkClient

internal class PaymentOrchestrator(
    private val cardinalSdkWrapper: CardinalSdkWrapper,
    private val v2ChallengeAuthInteractor: TypedChallengeAuthenticator<ChallengeAuthRequest>,
) {

    companion object {
        fun create(
            appContext: Context,
            sdkConfiguration: SdkConfiguration,
            networkClient: NetworkClient,
            gson: Gson
        ) =
            PaymentOrchestrator(
                cardinalSdkWrapper = CardinalSdkWrapper.create(
                    appContext = appContext,
                    sdkConfiguration = sdkConfiguration
                ),
                v2ChallengeAuthInteractor = TypedChallengeAuthenticator.createCardinalAuthenticator(
                    networkClient = networkClient,
                    gson = gson
                )
            )
    }

    /**
     * CardinalAuthenticator calls this on every end state, including initialisation failure.
     */
    fun clearSession() {
        cardinalSdkWrapper.cleanup()
    }

    /**
     * Passes the JWT and both callbacks to the wrapper unchanged; success gives the consumer
     * session id.
     */
    fun initialiseCardinal(
        jwt: String,
        onSuccess: (String) -> Unit,
        onError: (CardinalException) -> Unit
    ) = cardinalSdkWrapper.initialise(
        jwt = jwt,
        onSuccess = onSuccess,
        onError = onError
    )

    /**
     * transactionId and payload from challengeResponse drive the SDK challenge. The JWT it returns
     * is sent in a ChallengeAuthRequest with challengeResponse.serviceType as the request. Errors
     * from either step are wrapped in WrappedException. Cancel passes straight through and skips
     * the second call.
     */
    fun startChallenge(
        challengeResponse: ChallengeResponse,
        activity: Activity,
        onSuccess: () -> Unit,
        onError: (WrappedException) -> Unit,
        onCancel: () -> Unit
    ) = cardinalSdkWrapper.startChallenge(
        transactionId = challengeResponse.transactionId,
        payload = challengeResponse.payload,
        activity = activity,
        onSuccess = { jwt ->
            v2ChallengeAuthInteractor.authenticate(
                request = challengeResponse.serviceType,
                requestData = ChallengeAuthRequest(jwt = jwt),
                onSuccess = onSuccess,
                onError = { sdkException ->
                    onError(WrappedException(sdkException))
                }
            )
        },
        onError = { exception ->
            onError(WrappedException(exception))
        },
        onCancel = onCancel
    )

}
