/*
 * Exposes the migration provider authority, built once by ProviderUris.providerAuthority from
 * "migration".
 */
package com.raldatra.android.provider.migration

import com.raldatra.android.provider.ProviderUris

class MigrationAuthority : ProviderUris() {
    companion object {
        val authority: String = ProviderUris.providerAuthority("migration")
    }
}
