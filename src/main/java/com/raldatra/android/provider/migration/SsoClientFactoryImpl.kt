/*
 * Builds a new SsoClient on each call; a context that is not a CaptainApplication makes
 * construction throw.
 */
package com.raldatra.android.provider.migration

import android.content.Context
import com.raldatra.android.http.SsoClient

class SsoClientFactoryImpl : SsoClientFactory {
    override fun createSsoClient(context: Context, userId: String): SsoClient =
        SsoClient(context, userId)
}
