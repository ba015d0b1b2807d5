package com.raldatra.android.feature.analytics.ga.common

import com.raldatra.android.accounts.Account2
import com.raldatra.android.feature.analytics.ga.GaParamsEvent

class AccountHitParams(private val account: Account2?) : GaParamsEvent() {
    override val params: Map<Int, String>
        get() {
            // With no account no params are sent at all, not even the user type.
            val acc = account ?: return emptyMap()
            // The company (the user's organization id) is only sent for users belonging to an organization
            return if (acc.isVisitor()) mapOf(
                15 to "visitor",
            )
            else if (acc.getUser()?.hasOrganization() == true) mapOf(
                15 to "user",
                47 to acc.getUser()!!.organizationId,
            )
            else mapOf(
                15 to "user",
            )
        }

    companion object
}
