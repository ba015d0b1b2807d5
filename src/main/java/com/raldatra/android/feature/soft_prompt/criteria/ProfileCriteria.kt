package com.raldatra.android.feature.soft_prompt.criteria

import com.raldatra.android.accounts.Account2

/**
 * Satisfied when there is no current user or the user has no organization; only a user whose
 * hasOrganization is true fails it.
 */
class ProfileCriteria(private val currentUser: Account2) : SoftPromptCriteria {

    override fun isSatisfied(): Boolean = !(currentUser.getUser()?.hasOrganization() ?: false)

}
