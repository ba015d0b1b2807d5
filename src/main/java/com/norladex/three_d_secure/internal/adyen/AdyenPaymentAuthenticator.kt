/*
 * Picks one of two Adyen authentication flows based on the session's concrete type. A V1 session
 * goes to an AdyenThreeDsAuthenticator and a V2 session to an AdyenAuthenticator. Each is built
 * per call from the stored context, configuration, network client, Gson and event listener. The
 * chosen authenticator receives the activity and all three callbacks unchanged, so success, error
 * and cancellation are reported by it alone.
 */
package com.norladex.three_d_secure.internal.adyen

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.norladex.three_d_secure.EventListener
import com.norladex.three_d_secure.internal.AuthenticationFlow
import com.norladex.three_d_secure.internal.SdkConfiguration
import com.norladex.three_d_secure.internal.WrappedException
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.session.AdyenSessionDomain
import com.norladex.three_d_secure.internal.session.AdyenV1SessionDomain
import com.norladex.three_d_secure.internal.session.AdyenV2SessionDomain

/**
 * Both factories are constructor parameters; create() passes the companion Factory objects of the
 * two authenticator classes.
 */
internal class AdyenPaymentAuthenticator(val session: AdyenSessionDomain,
                                         private val adyenV1PaymentAuthOrchestratorFactory: AdyenThreeDsAuthenticator.Factory,
                                         private val adyenV2PaymentAuthOrchestratorFactory: AdyenAuthenticator.Factory,
                                         private val appContext: Context,
                                         private val sdkConfiguration: SdkConfiguration,
                                         private val networkClient: NetworkClient,
                                         private val gson: Gson,
                                         private val eventListener: EventListener
) : AuthenticationFlow {
    /**
     * A new authenticator object is created on every call, and this class keeps no reference to
     * it.
     */
    override fun authenticate(
        activity: Activity,
        onSuccess: () -> Unit,
        onError: (WrappedException) -> Unit,
        onCancel: () -> Unit
    ) {
        // A session that is neither AdyenV1SessionDomain nor AdyenV2SessionDomain matches no
        // branch, so no callback is invoked.
        when (session) {
            is AdyenV1SessionDomain -> {
                adyenV1PaymentAuthOrchestratorFactory.create(
                    appContext,
                    session,
                    sdkConfiguration,
                    networkClient,
                    gson,
                    eventListener
                )
                    .authenticate(activity, onSuccess, onError, onCancel)
            }
            is AdyenV2SessionDomain -> {
                // Takes the same arguments in the same order as the V1 branch; only the factory
                // and the session type differ.
                adyenV2PaymentAuthOrchestratorFactory.create(
                    appContext,
                    session,
                    sdkConfiguration,
                    networkClient,
                    gson,
                    eventListener
                )
                    .authenticate(activity, onSuccess, onError, onCancel)
            }
        }
    }

    companion object {
        fun create(
            appContext: Context,
            session: AdyenSessionDomain,
            sdkConfiguration: SdkConfiguration,
            networkClient: NetworkClient,
            gson: Gson,
            eventListener: EventListener
        ): AdyenPaymentAuthenticator {
            // The arguments are positional, so the V1 factory must stay before the V2 factory to
            // match the constructor.
            return AdyenPaymentAuthenticator(
                session,
                AdyenThreeDsAuthenticator.Factory,
                AdyenAuthenticator.Factory,
                appContext,
                sdkConfiguration,
                networkClient,
                gson,
                eventListener
            )
        }
    }
}
