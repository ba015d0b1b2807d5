/*
 * Abstracts SsoClient creation, so SsoMigrationTokenProvider receives a factory instead of
 * building clients itself.
 */
package com.raldatra.android.provider.migration

import android.content.Context
import com.raldatra.android.http.SsoClient

interface SsoClientFactory {
    fun createSsoClient(context: Context, userId: String): SsoClient
}
