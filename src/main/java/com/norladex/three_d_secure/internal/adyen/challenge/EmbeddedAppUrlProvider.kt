/*
 * Holds a Context so callers can get the Adyen SDK's embedded requestor app URL through a single
 * no-argument call.
 */
package com.norladex.three_d_secure.internal.adyen.challenge

import android.content.Context
import com.adyen.threeds2.parameters.ChallengeParameters

internal class EmbeddedAppUrlProvider internal constructor(private val context: Context) {

    fun getEmbeddedAppUrl(): String {
        return ChallengeParameters.getEmbeddedRequestorAppURL(context)
    }

    companion object Factory {
        fun create(context: Context): EmbeddedAppUrlProvider {
            return EmbeddedAppUrlProvider(context)
        }
    }
}
