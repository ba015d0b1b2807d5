package com.raldatra.android.feature.soft_prompt.sgp_resolver

import android.content.Context

/**
 * Decides the right Intent to launch to redirect a user to the SGP app
 */
interface SgpAppRedirect {
    /**
     * Every redirect is wrapped in SgpRedirectIntent, and only getSignInIntent needs a Context.
     */
    fun getOpenAppIntent(): SgpRedirectIntent
    fun getSignInIntent(context: Context): SgpRedirectIntent
    fun getStoreIntent(): SgpRedirectIntent
    fun isSgpInstalled(): Boolean
    fun getButtonText(): String
}
