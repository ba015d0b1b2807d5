package com.raldatra.android.migration

import com.raldatra.android.app.AccountChangeListener
import com.raldatra.android.feature.soft_prompt.sgp_resolver.SgpAppRedirect

/**
 * Tells us whether or not the conditions are valid to migrate this user.
 */
class MigrationPreconditions(
    private val sgpAppRedirectHelper: SgpAppRedirect,
    private val captainContext: AccountChangeListener
) {
    /**
     * When the account has no user, both checks return false.
     */
    fun isMigrationNeeded(): Boolean = captainContext.account?.user?.hasOrganization() ?: false

    fun isMigrated(): Boolean = captainContext.account?.user?.migrated ?: false

    fun isSgpAppInstalled(): Boolean = sgpAppRedirectHelper.isSgpInstalled()
}
