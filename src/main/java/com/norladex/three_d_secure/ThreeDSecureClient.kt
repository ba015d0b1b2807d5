package com.norladex.three_d_secure

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.norladex.three_d_secure.internal.AuthenticationFlowFactory
import com.norladex.three_d_secure.internal.HttpClientFactory
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.session.SessionClient
import com.norladex.three_d_secure.internal.session.SessionDomain
import com.norladex.three_d_secure.sdk_information.SdkInformationProvider
import com.norladex.three_d_secure.uicustomisation.UiCustomisation
import okhttp3.OkHttpClient
import java.util.Locale

/**
 * The 3DS SDK can authenticate a payment using numerous flows, picked from the type of the
 * session that is requested.
 */
class ThreeDSecureClient internal constructor(
    private val networkClient: NetworkClient,
    private val sessionInteractor: SessionClient,
    private val paymentAuthenticationOrchestratorFactory: AuthenticationFlowFactory,
    private val sdkInformationInteractor: SdkInformationProvider
) {

    /**
     * @return - encoded SDK information
     */
    fun getSdkInformation(): String = sdkInformationInteractor.getEncodedSdkInformation()

    /**
     * Entry point for the 3DS SDK: requests the session at [sessionUrl] and authenticates it.
     *
     * @param [sessionUrl] the URL of the 3DS session.
     * @param [activity] the currently visible Activity
     * @param [callback] a callback to handle authentication completion, errors and cancellation.
     * @return a [CancellationHandler] that you can invoke [CancellationHandler.cancel] on to cancel
     * outstanding tasks.
     */
    fun startSession(sessionUrl: String, activity: Activity, callback: AuthenticationCallback): CancellationHandler {
        // The session request runs first; authentication only begins once a session arrives, and
        // request failures go straight to onError.
        sessionInteractor.requestSession(
            sessionUrl,
            { sessionDto -> authenticate(sessionDto, activity, callback) },
            { error -> callback.onError(ThreeDSecureException(error)) })
        // Returned right away, before the session request completes, so cancel can stop it while
        // it is in flight.
        return CancellationHandler(networkClient)
    }

    /**
     * The flow type is chosen from the concrete session subtype, and each flow outcome maps to
     * exactly one callback method.
     */
    private fun authenticate(session: SessionDomain, activity: Activity, callback: AuthenticationCallback) {
        // Flow errors arrive as WrappedException and are rewrapped so callers only ever see
        // ThreeDSecureException.
        paymentAuthenticationOrchestratorFactory.createAuthenticationFlow(session).authenticate(
            activity,
            onSuccess = { callback.onSuccess() },
            onError = { callback.onError(ThreeDSecureException(it)) },
            onCancel = { callback.onCancel() }
        )
    }

    /**
     * Collects configuration; every setting has a default, so build() can be called with no
     * setters.
     */
    class Builder(private val context: Context) {
        private var environment = Environment.PRODUCTION
        private var okHttpClient: OkHttpClient? = null
        private var eventListener: EventListener = EventListener.Default
        /**
         * Locale and logging have no setters here, so UK and disabled are always used.
         */
        private var locale: Locale = Locale.UK
        private var loggingEnabled = false
        private var uiCustomisation: UiCustomisation? = null

        /**
         * Sets the environment to run against, [Environment.PRODUCTION] by default.
         */
        fun setEnvironment(environment: Environment) = apply { this.environment = environment }

        /**
         * Provide a custom [OkHttpClient] if you have special requirements, otherwise a new client
         * will be created on your behalf with default configuration.
         */
        fun setOkHttpClient(okHttpClient: OkHttpClient) = apply { this.okHttpClient = okHttpClient }

        /**
         * Customise the 3DS UI, see [UiCustomisation].
         */
        @Suppress("UNUSED")
        fun setUiCustomisation(uiCustomisation: UiCustomisation) = apply { this.uiCustomisation = uiCustomisation }

        /**
         * Each call creates a new network client and Gson, so separately built clients never share
         * cancellation.
         */
        fun build(): ThreeDSecureClient {
            // A caller-supplied client is used as is; otherwise the default gets 20000 ms
            // timeouts.
            val client = okHttpClient ?: HttpClientFactory.createDefault().createHttpClient()
            val networkClient = NetworkClient.create(client)
            // One Gson instance is shared by session parsing, SDK information and every flow.
            val gson = Gson()

            val sessionInteractor = SessionClient.create(networkClient, gson)
            val sdkInformationInteractor = SdkInformationProvider.create(gson)
            val orchestratorFactory = AuthenticationFlowFactory.create(
                context.applicationContext,
                SdkConfiguration(
                    environment,
                    loggingEnabled,
                    uiCustomisation
                ),
                networkClient,
                gson,
                eventListener,
                locale
            )

            // The same NetworkClient goes to the session client, the flows and
            // CancellationHandler, which is what lets cancel reach every request.
            return ThreeDSecureClient(
                networkClient,
                sessionInteractor,
                orchestratorFactory,
                sdkInformationInteractor
            )
        }
    }
}
