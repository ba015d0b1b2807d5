/*
 * Chooses and builds the authenticator for a session from the session's runtime subtype. The
 * client builder creates one factory through create, holding the application context,
 * configuration, shared network client, Gson and event listener. The client then calls
 * createAuthenticationFlow for each session it receives and starts the returned flow straight
 * away. Each subtype gets its own authenticator class with the dependencies that class takes.
 */
package com.norladex.three_d_secure.internal

import android.content.Context
import com.google.gson.Gson
import com.norladex.three_d_secure.EventListener
import com.norladex.three_d_secure.internal.adyen.AdyenPaymentAuthenticator
import com.norladex.three_d_secure.internal.cardinal.CardinalAuthenticator
import com.norladex.three_d_secure.internal.network.NetworkClient
import com.norladex.three_d_secure.internal.session.AdyenSessionDomain
import com.norladex.three_d_secure.internal.session.CardinalSessionDomain
import com.norladex.three_d_secure.internal.session.SessionDomain
import com.norladex.three_d_secure.internal.session.V1SessionDomain
import com.norladex.three_d_secure.internal.v1.redirect.RedirectAuthenticator
import java.util.Locale

internal class AuthenticationFlowFactory internal constructor(
    private val appContext: Context,
    private val sdkConfiguration: SdkConfiguration,
    private val networkClient: NetworkClient,
    private val gson: Gson,
    private val eventListener: EventListener,
    private val locale: Locale
) {

    /**
     * This when is an expression with no else branch, so it compiles only while SessionDomain is a
     * sealed type whose subtypes are exactly these three; adding a subtype breaks the build until
     * a branch is added here.
     */
    fun createAuthenticationFlow(session: SessionDomain): AuthenticationFlow =
        when (session) {
            is CardinalSessionDomain -> CardinalAuthenticator.create(
                appContext,
                sdkConfiguration,
                session,
                networkClient,
                gson,
                eventListener
            )

            is AdyenSessionDomain -> AdyenPaymentAuthenticator.create(
                appContext,
                session,
                sdkConfiguration,
                networkClient,
                gson,
                eventListener
            )

            is V1SessionDomain -> RedirectAuthenticator.create(
                session,
                networkClient,
                gson,
                sdkConfiguration,
                eventListener
            )
        }

    companion object {
        /**
         * Used by ThreeDSecureClient.Builder.build; it forwards every argument unchanged to the
         * constructor.
         */
        fun create(
            appContext: Context,
            sdkConfiguration: SdkConfiguration,
            networkClient: NetworkClient,
            gson: Gson,
            eventListener: EventListener,
            locale: Locale
        ) = AuthenticationFlowFactory(
            appContext,
            sdkConfiguration,
            networkClient,
            gson,
            eventListener,
            locale
        )
    }
}
