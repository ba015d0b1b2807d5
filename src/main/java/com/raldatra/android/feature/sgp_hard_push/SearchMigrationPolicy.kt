package com.raldatra.android.feature.sgp_hard_push

import com.raldatra.android.analytics.leanplum.LeanplumVariables
import com.raldatra.android.app.AccountChangeListener

class SearchMigrationPolicy(private val captainContext: AccountChangeListener) {


    /**
     * With the remote flag off, search is always allowed; with it on, it is refused only for a
     * signed-in user with an organization.
     */
    fun isSearchAllowed(): Boolean {

        if (LeanplumVariables.stopMigratedCustomersFromSearching.value()) {
            if (captainContext.account?.user != null) {
                val user = captainContext.account!!.user!!
                if (user.hasOrganization()) {
                    return false
                }
            }
            return true
        }

        return true
    }
}
